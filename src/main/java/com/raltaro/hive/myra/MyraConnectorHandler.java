/*
 * Callbacks a connector invokes when a session opens or closes, when a string telegram arrives, or
 * when one is queued for sending.
 */
package com.raltaro.hive.myra;

import org.apache.mina.core.session.IoSession;

public interface MyraConnectorHandler {
	
	public void onConnect(MyraConnector connector, IoSession session);

	public void onDisconnect(MyraConnector connector, IoSession session);

	public void onReceived(MyraConnector connector, IoSession session, String message);

	public void onSent(MyraConnector connector, IoSession session, String message);

}
