/*
 * Keeps one TCP client connection to ip:port alive and exchanges length-prefixed string telegrams
 * over it with Apache MINA. start launches a background thread. While started is true, that thread
 * checks isConnected every reconnectRate milliseconds and, if the link is down, rebuilds the
 * connector and session through reconnect. The same object is the MINA handler, so session events
 * arrive on MINA threads, where they are logged and passed to the optional MyraConnectorHandler.
 * disconnect is the single teardown path. stop, reconnect and the error paths in sendMessage and
 * exceptionCaught all call it, and the runner thread then restores the link on its next check.
 */
package com.raltaro.hive.myra;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyraConnectorClient extends IoHandlerAdapter implements MyraConnector {

	private static final Logger logger = LoggerFactory.getLogger(MyraConnectorClient.class);

	protected String name;
	protected String ip;
	protected int port;
	/**
	 * Pause in milliseconds between connection checks, and between failed connect attempts inside
	 * reconnect.
	 */
	protected int reconnectRate;
	/**
	 * Connect timeout in milliseconds, handed to each new NioSocketConnector.
	 */
	protected int connectTimeout;

	/**
	 * Volatile so the runner thread's loops see stop() clearing it; isActive also reports this
	 * flag.
	 */
	protected volatile boolean started;

	/**
	 * reconnect replaces both connector and session, and disconnect sets both to null; the link
	 * counts as up only when both are non-null and active.
	 */
	protected NioSocketConnector connector;
	protected IoSession session;
	
	protected MyraConnectorHandler handler;

	
	public MyraConnectorClient(String name, String ip, int port, int reconnectRate, int connectTimeout) {
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.reconnectRate = reconnectRate;
		this.connectTimeout = connectTimeout;
		this.started = false;
		this.connector = null;
		this.session = null;
	}

	@Override
	public void start() {
		started = true;
		Runnable runnable = new Runnable() {
			public void run() {
				while (started) {
					try {
						if (!isConnected()) {
							reconnect();
						}
					} catch (Exception e) {
						logger.error("failed to create client connection to " + ip + ":" + port + ": " + e.toString(), e);
					}
					// The sleep runs after every pass, including one that just reconnected. With
					// reconnectRate 5000, a dropped link is noticed and rebuilt within about five
					// seconds.
					try { Thread.sleep(reconnectRate); } catch (Exception e) {}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.setName(toString());
		thread.start();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "@" + "localhost" + ":" + port + "/" + name;
	}

	@Override
	public void stop() {
		// started is cleared before disconnect so the runner's loops stop rather than rebuilding
		// the link that was just torn down.
		started = false;
		disconnect();
	}

	private void reconnect() throws Exception {
		logger.info("try to connect or reconnect client connection to " + ip + ":" + port);
		// Any previous connector and session are disposed first, so each attempt begins with a
		// fresh connector and its own codec filter.
		disconnect();
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(connectTimeout);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MyraConnectorTelegramCodecFilter()));
		connector.setHandler(this);
		InetSocketAddress address = new InetSocketAddress(ip, port);
		// retry until a session is established or the client is stopped
		while (started) {
			try {
				ConnectFuture future = connector.connect(address);
				// The wait lasts at most the connect timeout. If the connect failed, getSession
				// throws, control lands in the catch, and the attempt is retried after
				// reconnectRate milliseconds.
				future.awaitUninterruptibly();
				session = future.getSession();
				break;
			} catch (Exception e) {
				Thread.sleep(reconnectRate);
			}
		}
	}

	private void disconnect() {
		logger.info("dispose client connection to " + ip + ":" + port);
		if (session != null) {
			try {
				// close(true) closes immediately without waiting for queued writes to flush.
				// Errors are ignored because both references are cleared anyway.
				session.close(true);
			} catch (Exception e) {}
		}
		if (connector != null) {
			try {
				connector.dispose();
			} catch (Exception e) {}
		}
		session = null;
		connector = null;
	}

	
	@Override
	public boolean isActive() {
		return started;
	}

	@Override
	public boolean isConnected() {
		try {
			// A null or inactive connector or session, or an exception while checking, counts as
			// disconnected.
			if (connector == null || session == null || !connector.isActive() || !session.isConnected()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns true once the write is queued and the handler's onSent has run; MINA's messageSent
	 * callback fires later, when the write completes. Returns false when the link is down. After
	 * an exception it also tears the link down, so the runner thread rebuilds it.
	 */
	public boolean sendMessage(String message) {
		try {
			if (isConnected()) {
				 logger.info("sending client message to " + ip + ":" + port + ": " + message);
				session.write(message);
				if (handler != null) {
					handler.onSent(this, session, message);
				}
				return true;
			} else {
				logger.error("unable to send client message to "  + ip + ":" + port + ": client is disconnected");
				return false;
			}
		} catch (Exception e) {
			logger.error("unable to send client message to "  + ip + ":" + port + ": " + e.toString(), e);
			disconnect();
			return false;
		}
	}
	
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		logger.info("client connection to " + this.ip + ":" + this.port + " created");
		if (handler != null) {
			handler.onConnect(this, session);
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logger.info("client connection to " + this.ip + ":" + this.port + " closed");
		if (handler != null) {
			handler.onDisconnect(this, session);
		}
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		logger.error("excpetion in client connection " + ip + ":" + port + ": " + cause.toString(), cause);
		// Tearing the link down here lets the runner thread rebuild it on its next check.
		disconnect();
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// The decoder emits String values, so this cast holds for messages coming through the
		// codec filter.
		String msg = (String)message;
		logger.info("message received from client connection " + ip + ":" + port + ": " + msg);
		if (handler != null) {
			handler.onReceived(this, session, msg);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		logger.info("message sent to client connection " + ip + ":" + port + ": " + message);
	}

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getReconnectRate() {
		return reconnectRate;
	}

	public void setReconnectRate(int reconnectRate) {
		this.reconnectRate = reconnectRate;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Setting false ends the runner loops the way stop() does, but leaves the current connection
	 * open.
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}

	public NioSocketConnector getConnector() {
		return connector;
	}

	public void setConnector(NioSocketConnector connector) {
		this.connector = connector;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	@Override
	public MyraConnectorHandler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(MyraConnectorHandler handler) {
		this.handler = handler;
	}
	
}
