/*
 * Contract shared by the client and server connectors: start or stop a connection, query its
 * state, and set name, port, handler and reconnect rate.
 */
package com.raltaro.hive.myra;

public interface MyraConnector {

	void start();
	
	void stop();

	boolean isStarted();
	
	boolean isActive();

	boolean isConnected();
	
	String getName();

	void setName(String name);

	int getPort();

	void setPort(int port);
	
	MyraConnectorHandler getHandler();

	void setHandler(MyraConnectorHandler handler);
	
	int getReconnectRate();

	void setReconnectRate(int reconnectRate);
	
}
