/*
 * Listens on a TCP port with Apache MINA and exchanges length-prefixed string telegrams with any
 * number of connected clients. start launches a runner thread that binds the acceptor through
 * reconnect. With a positive reconnectRate, that thread rechecks every reconnectRate milliseconds
 * and rebinds if the acceptor is no longer active; otherwise it binds once and exits. The server
 * is its own MINA handler, so session events arrive on MINA threads, where they are logged and
 * passed to the optional MyraConnectorHandler. Replies go to a specific client session, which
 * getSession can look up by id.
 */
package com.raltaro.hive.myra;

import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyraConnectorServer extends IoHandlerAdapter implements MyraConnector {
	
	private static final Logger logger = LoggerFactory.getLogger(MyraConnectorServer.class);
	
	protected String name;
	protected int port;
	/**
	 * Milliseconds between bind checks. A value below 1, such as the -1 set by the two-argument
	 * constructor, means a single bind attempt.
	 */
	protected int reconnectRate;
	
	/**
	 * Volatile so the runner thread sees stop() clearing it.
	 */
	protected volatile boolean started;

	protected NioSocketAcceptor acceptor;
	
	protected MyraConnectorHandler handler;
	
	
	public MyraConnectorServer(String name, int port) {
		this.name = name;
		this.port = port;
		this.reconnectRate = -1;
		this.started = false;
		this.acceptor = null;
	}
	
	public MyraConnectorServer(String name, int port, int reconnectRate) {
		this.name = name;
		this.port = port;
		this.reconnectRate = reconnectRate;
		this.started = false;
		this.acceptor = null;
	}
	
	@Override
	public void start() {
		started = true;
		Runnable runnable = new Runnable() {
			public void run() {
				while (started) {
					try {
						if (!isActive()) {
							reconnect();
						}
					} catch (Exception e) {
						logger.error("failed to create server connection at port " + port + ": " + e.toString(), e);
						// without a positive reconnect rate the failure ends the thread
						if (reconnectRate < 1) {
							// The exception ends only the runner thread; the caller of start has
							// already returned and is not notified.
							throw new RuntimeException(e);
						}
					}
					// without a positive reconnect rate the server binds once, so a bound server ends the thread
					if (reconnectRate < 1) {
						break;
					}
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
		// Cleared first so a runner with a positive reconnect rate does not rebind the port after
		// it is released.
		started = false;
		disconnect();
	}
	
	private void reconnect() throws Exception {
		logger.info("try to connect or reconnect server at port " + port);
		disconnect();
		acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MyraConnectorTelegramCodecFilter()));
		acceptor.setHandler(this);
		// Binds on every local interface. The bind throws if the port is already in use, and the
		// runner logs that failure.
		InetSocketAddress address = new InetSocketAddress(port);
		acceptor.bind(address);
	}
	
	private void disconnect() {
		logger.info("dispose server connection at port " + port);
		if (acceptor != null) {
			try {
				// unbind releases the port, and with MINA's default settings it also closes the
				// connected sessions; dispose then frees the acceptor's resources.
				acceptor.unbind();
				acceptor.dispose();
			} catch (Exception e) {	}
		}
		acceptor = null;
	}

	
	@Override
	public boolean isActive() {
		try {
			if (acceptor == null || !acceptor.isActive()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public boolean isConnected() {
		try {
			if (acceptor == null || !acceptor.isActive()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The connectivity check covers only the acceptor, not the given session. Any exception
	 * disposes the whole acceptor, which ends every client session; with a positive reconnectRate
	 * the runner then rebinds it. A true result means the write was queued and onSent ran.
	 */
	public boolean sendMessage(String message, IoSession session) {
		try {
			if (isConnected()) {
				 logger.info("sending server message to " + session.getRemoteAddress() + ": " + message);
				session.write(message);
				if (handler != null) {
					handler.onSent(this, session, message);
				}
				return true;
			} else {
				logger.error("unable to send server message to " + session.getRemoteAddress() + ": client is disconnected");
				return false;
			}
		} catch (Exception e) {
			logger.error("unable to send message at port " + port + ":  " + e.toString(), e);
			disconnect();
			return false;
		}
	}
	
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		logger.info("server connection to " + session.getRemoteAddress() + " created");
		if (handler != null) {
			handler.onConnect(this, session);
		}
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logger.info("server connection to " + session.getRemoteAddress() + " closed");
		if (handler != null) {
			handler.onDisconnect(this, session);
		}
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		logger.error("excpetion at server connection " + session + ": " + cause.toString(), cause);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		String msg = (String)message;
		logger.info("message received from " + session.getRemoteAddress() + ": " + msg);
		if (handler != null) {
			handler.onReceived(this, session, msg);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		logger.info("message sent at port " + port + ": " + message);
	}
	
	
	/**
	 * Looks the id up among the acceptor's managed sessions and returns null for an unknown or
	 * closed id. acceptor must be set, which holds after a bind and before stop.
	 */
	public IoSession getSession(long id) {
		return acceptor.getManagedSessions().get(id);
	}
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * The runner reads this on every pass, so a change applies at its next check; a value below 1
	 * makes it exit after that pass.
	 */
	public void setReconnectRate(int reconnectRate) {
		this.reconnectRate = reconnectRate;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public NioSocketAcceptor getAcceptor() {
		return acceptor;
	}

	public void setAcceptor(NioSocketAcceptor acceptor) {
		this.acceptor = acceptor;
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
