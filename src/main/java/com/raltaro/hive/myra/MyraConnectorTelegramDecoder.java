package com.raltaro.hive.myra;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MyraConnectorTelegramDecoder extends CumulativeProtocolDecoder {

	private static final Charset charset = Charset.forName("UTF-8");

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws UnsupportedEncodingException {
		try {
			in.order(ByteOrder.BIG_ENDIAN);
			// each telegram is prefixed with its 4-byte length
			if (in.prefixedDataAvailable(4)) {
				int length = in.getInt();
				byte[] bytes = new byte[length];
				in.get(bytes);
				String string = new String(bytes, charset);
				out.write(string);
				return true;
			}
		} catch (Exception e) {
			// the codec filter drops the buffered bytes and reports the failure to the connector
			throw e;
		}
		return false;
	}

}
