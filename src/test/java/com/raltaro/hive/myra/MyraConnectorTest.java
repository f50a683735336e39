/*
 * Runs a real server and client over loopback, records every handler callback as a string and
 * polls for the expected events. The tests check four things: an exchange of telegrams, recovery
 * from a bad length prefix, retries when a client connects or a server binds too early, and the
 * framing of the codec without any network.
 */
package com.raltaro.hive.myra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;

public class MyraConnectorTest {

	/**
	 * Callbacks arrive on I/O threads while the test thread reads the list, which is why the list
	 * is synchronized. When answer is non-null, onReceived casts the connector to
	 * MyraConnectorServer, so a recorder with an answer is only usable on the server side.
	 */
	private static class Recorder implements MyraConnectorHandler {

		protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		protected final String answer;

		public Recorder(String answer) {
			this.answer = answer;
		}

		public void onConnect(MyraConnector connector, IoSession session) {
			events.add("connect");
		}

		public void onDisconnect(MyraConnector connector, IoSession session) {
			events.add("disconnect");
		}

		public void onReceived(MyraConnector connector, IoSession session, String message) {
			events.add("received " + message);
			if (answer != null) {
				MyraConnectorServer server = (MyraConnectorServer)connector;
				server.sendMessage(answer, server.getSession(session.getId()));
			}
		}

		public void onSent(MyraConnector connector, IoSession session, String message) {
			events.add("sent " + message);
		}
	}

	/**
	 * Binds port 0 on loopback so the OS picks a free port, closes the socket and returns the
	 * number for the connectors to reuse.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more, so a condition
	 * that never holds fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void serverAndClientExchangeTelegrams() throws Exception {
		int port = freePort();
		// Default-valued telegrams are used, and events are matched against their exact JSON text.
		String command = MyraTelegram.toJson(new MyraTelegramCommand());
		String status = MyraTelegram.toJson(new MyraTelegramStatus());
		MyraConnectorServer server = new MyraConnectorServer("controller", port, 100);
		Recorder atServer = new Recorder(status);
		server.setHandler(atServer);
		MyraConnectorClient client = new MyraConnectorClient("agv", "127.0.0.1", port, 100, 1000);
		Recorder atClient = new Recorder(null);
		client.setHandler(atClient);
		server.start();
		client.start();
		try {
			await(client::isConnected);
			await(() -> atServer.events.contains("connect"));
			assertTrue(atClient.events.contains("connect"));
			assertTrue(client.sendMessage(command));
			// Asserted without waiting, so the test requires the sent event to be recorded by the
			// time sendMessage returns true.
			assertTrue(atClient.events.contains("sent " + command));
			// The server's recorder answers the command with status, and once the client has that
			// answer the two server-side checks below run without a wait.
			await(() -> atClient.events.contains("received " + status));
			assertTrue(atServer.events.contains("received " + command));
			assertTrue(atServer.events.contains("sent " + status));
			client.stop();
			await(() -> atServer.events.contains("disconnect"));
			// a bad length prefix is dropped, so the next telegram still arrives
			try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port)) {
				peer.setTcpNoDelay(true);
				// Four 0xFF bytes read as the signed big-endian length -1, and the pause lets that
				// prefix arrive on its own. Then 0,0,0,2 announces the two bytes '{' and '}'. With
				// TCP no-delay, each write leaves at once instead of being held back.
				peer.getOutputStream().write(new byte[] {-1, -1, -1, -1});
				Thread.sleep(200);
				peer.getOutputStream().write(new byte[] {0, 0, 0, 2, '{', '}'});
				await(() -> atServer.events.contains("received {}"));
			}
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	public void clientRetriesUntilServerListens() throws Exception {
		int port = freePort();
		MyraConnectorClient client = new MyraConnectorClient("agv", "127.0.0.1", port, 100, 1000);
		MyraConnectorServer server = new MyraConnectorServer("controller", port, 100);
		client.start();
		try {
			Thread.sleep(300);
			assertFalse(client.isConnected());
			assertFalse(client.sendMessage("{}"));
			server.start();
			await(client::isConnected);
			assertTrue(client.sendMessage("{}"));
			NioSocketConnector dropped = client.getConnector();
			server.getAcceptor().getManagedSessions().values().forEach(IoSession::closeNow);
			// Comparing against the dropped connector rules out the old connection simply counting
			// as connected again.
			await(() -> client.isConnected() && client.getConnector() != dropped);
			assertTrue(dropped.isDisposed());
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	public void serverRetriesBindUntilPortIsFree() throws Exception {
		int port = freePort();
		MyraConnectorServer server = new MyraConnectorServer("controller", port, 100);
		MyraConnectorServer once = new MyraConnectorServer("once", freePort());
		try {
			try (ServerSocket taken = new ServerSocket(port)) {
				server.start();
				await(() -> server.getAcceptor() != null);
				NioSocketAcceptor failed = server.getAcceptor();
				await(() -> server.getAcceptor() != null && server.getAcceptor() != failed);
				assertTrue(failed.isDisposed());
			}
			await(server::isActive);
			// without a reconnect rate the server binds once and its thread ends
			once.start();
			await(once::isActive);
			// Looks for threads by the name that once.toString() returns, and passes when none of
			// them is alive.
			await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(once.toString())));
		} finally {
			server.stop();
			once.stop();
		}
	}

	@Test
	public void framingKeepsTextAndTelegramBoundaries() throws Exception {
		MyraConnectorTelegramCodecFilter codec = new MyraConnectorTelegramCodecFilter();
		ProtocolCodecSession session = new ProtocolCodecSession();
		codec.getEncoder(session).encode(session, "Grüße, AGV ✓", session.getEncoderOutput());
		codec.getEncoder(session).encode(session, "second", session.getEncoderOutput());
		IoBuffer wire = IoBuffer.allocate(64).setAutoExpand(true);
		for (Object part : session.getEncoderOutputQueue()) {
			wire.put((IoBuffer)part);
		}
		wire.flip();
		assertEquals("Grüße, AGV ✓".getBytes("UTF-8").length, wire.getInt(0));
		codec.getDecoder(session).decode(session, wire, session.getDecoderOutput());
		assertEquals("Grüße, AGV ✓", session.getDecoderOutputQueue().poll());
		assertEquals("second", session.getDecoderOutputQueue().poll());
		assertTrue(session.getDecoderOutputQueue().isEmpty());
	}

}
