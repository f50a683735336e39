/*
 * Supplies the codec used in both connectors' filter chains and returns the same encoder and
 * decoder instances for every session. Sharing one decoder works because the cumulative decoder
 * buffers partial input per session.
 */
package com.raltaro.hive.myra;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MyraConnectorTelegramCodecFilter implements ProtocolCodecFactory {

	private ProtocolEncoder encoder = new MyraConnectorTelegramEncoder();
    private ProtocolDecoder decoder = new MyraConnectorTelegramDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

}
