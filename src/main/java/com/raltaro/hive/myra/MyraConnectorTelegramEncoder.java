/*
 * Turns each outgoing String message into one frame: the message's UTF-8 bytes, preceded by their
 * count as a 4-byte big-endian int, written to the MINA encoder output as a single buffer.
 */
package com.raltaro.hive.myra;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MyraConnectorTelegramEncoder extends ProtocolEncoderAdapter {

	private static final Charset charset = Charset.forName("UTF-8");

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// A message that is not a String fails here with a ClassCastException, and the length
		// counts UTF-8 bytes, not characters.
		byte[] bytes = ((String)message).getBytes(charset);
		// each telegram is prefixed with its 4-byte length, as the decoder reads it
		IoBuffer buffer = IoBuffer.allocate(4 + bytes.length);
		// The length goes out high byte first, so "{}" becomes 00 00 00 02 7B 7D.
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(bytes.length);
		buffer.put(bytes);
		// Flip sets the limit to the written end and rewinds to zero, so the whole frame of 4 plus
		// n bytes is what gets written.
		buffer.flip();
		out.write(buffer);
	}

}
