/*
 * A single handler object serves both ends and branches in onReceived on the connector type. main
 * polls isConnected, sends one command from the client, then waits on a latch that the client
 * branch releases when the status answer arrives.
 */
package com.raltaro.hive.myra;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;

/**
 * Example of a caller: a controller server and one AGV client on this machine exchange a command
 * and a status telegram, then both stop. The first argument is the port (default 9090).
 */
public class MyraExample implements MyraConnectorHandler {

	/**
	 * The count of one is released by the first telegram the client receives.
	 */
	private final CountDownLatch answered = new CountDownLatch(1);

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		MyraExample handler = new MyraExample();
		MyraConnectorServer server = new MyraConnectorServer("controller", port, 1000);
		server.setHandler(handler);
		MyraConnectorClient client = new MyraConnectorClient("agv", "localhost", port, 1000, 5000);
		client.setHandler(handler);
		server.start();
		client.start();
		// Unbounded wait: main stays here until the client reports a connection.
		while (!client.isConnected()) {
			Thread.sleep(100);
		}
		MyraTelegramCommand command = new MyraTelegramCommand();
		command.setAgvId(1);
		command.setOrderId(100);
		command.addInternalCommand(MyraSingleCommand.COMMAND_MOVE, "W1");
		command.addExternalCommand(MyraSingleCommand.COMMAND_PICK, "S1");
		client.sendMessage(MyraTelegram.toJson(command));
		// The boolean result is ignored, so after at most 10 seconds both ends stop, answered or
		// not.
		handler.answered.await(10, TimeUnit.SECONDS);
		client.stop();
		server.stop();
	}

	public void onConnect(MyraConnector connector, IoSession session) {
		System.out.println(connector + " connected to " + session.getRemoteAddress());
	}

	public void onDisconnect(MyraConnector connector, IoSession session) {
		System.out.println(connector + " disconnected from " + session.getRemoteAddress());
	}

	public void onReceived(MyraConnector connector, IoSession session, String message) {
		// On the server side the text is read as a command. A status is built that echoes the AGV
		// id, order id and both command lists, with one issue (code 17) flagged for manual
		// intervention. The reply goes back on the session found by the incoming session's id.
		if (connector instanceof MyraConnectorServer) {
			MyraTelegramCommand command = MyraTelegram.fromJson(message, MyraTelegramCommand.class);
			System.out.println(connector + " received " + command);
			MyraTelegramStatus status = new MyraTelegramStatus();
			status.setAgvId(command.getAgvId());
			status.setOrderId(command.getOrderId());
			status.setInternalCommands(command.getInternalCommands());
			status.setExternalCommands(command.getExternalCommands());
			status.addIssue(17, System.currentTimeMillis(), "pallet not found", true);
			MyraConnectorServer server = (MyraConnectorServer)connector;
			server.sendMessage(MyraTelegram.toJson(status), server.getSession(session.getId()));
		} else {
			// On the client side the text is read as a status; counting down then lets main go on
			// to stop both ends.
			System.out.println(connector + " received " + MyraTelegram.fromJson(message, MyraTelegramStatus.class));
			answered.countDown();
		}
	}

	public void onSent(MyraConnector connector, IoSession session, String message) {
		System.out.println(connector + " sent " + message);
	}

}
