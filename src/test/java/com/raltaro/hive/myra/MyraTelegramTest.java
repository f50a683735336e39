/*
 * Checks the telegram classes without any network. One test sends a status and a command telegram
 * through toJson and fromJson and compares every value set before. The other pins down how mode,
 * charging and command states, and single-command types, are interpreted.
 */
package com.raltaro.hive.myra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MyraTelegramTest {

	@Test
	public void telegramsKeepTheirValuesThroughJson() {
		MyraTelegramStatus status = new MyraTelegramStatus();
		status.setAgvId(3);
		status.setMode(MyraTelegramStatus.MODE_SERVICE);
		status.setChargingState(MyraTelegramStatus.CHARGING_INTERRUPTIBLE);
		status.setCommandState(MyraTelegramStatus.COMMAND_INVALID);
		status.addInternalCommand(MyraSingleCommand.COMMAND_MOVE, "W12");
		status.addExternalCommand(MyraSingleCommand.COMMAND_PICK, "S4");
		status.addIssue(42, 1700000000000L, "obstacle ahead", true);
		MyraTelegramStatus readStatus = MyraTelegram.fromJson(MyraTelegram.toJson(status), MyraTelegramStatus.class);
		assertTrue(readStatus.isStatusTelegram());
		assertFalse(readStatus.isCommandTelegram());
		assertEquals(3, readStatus.getAgvId());
		assertEquals(status.getCreationTime(), readStatus.getCreationTime());
		assertTrue(readStatus.isServiceMode());
		assertTrue(readStatus.isChargingInterruptible());
		assertTrue(readStatus.isCommandInvalid());
		// A command list prints each single command as type@target, so move to "W12" appears as
		// "[move@W12]".
		assertEquals("[move@W12]", readStatus.getInternalCommands().toString());
		assertEquals("[pick@S4]", readStatus.getExternalCommands().toString());
		MyraIssue issue = readStatus.getIssues().get(0);
		assertEquals(42, issue.getCode());
		// A millisecond-sized long is required to come back unchanged.
		assertEquals(1700000000000L, issue.getTimestamp());
		assertEquals("obstacle ahead", issue.getMessage());
		assertTrue(issue.isManualIntervention());

		MyraTelegramCommand command = new MyraTelegramCommand();
		command.setTsn(8);
		command.setOrderId(77);
		command.addInternalCommand(MyraSingleCommand.COMMAND_DROP, "S9");
		command.addExternalCommand(MyraSingleCommand.COMMAND_CHARGE, "C1");
		MyraTelegramCommand readCommand = MyraTelegram.fromJson(MyraTelegram.toJson(command), MyraTelegramCommand.class);
		assertTrue(readCommand.isCommandTelegram());
		assertFalse(readCommand.isStatusTelegram());
		assertEquals(8, readCommand.getTsn());
		assertEquals(77, readCommand.getOrderId());
		assertEquals("[drop@S9]", readCommand.getInternalCommands().toString());
		assertEquals("[charge@C1]", readCommand.getExternalCommands().toString());
	}

	@Test
	public void statesAndCommandTypesFollowTheirRules() {
		MyraTelegramStatus status = new MyraTelegramStatus();
		status.setMode("manual");
		assertTrue(status.isManualMode());
		assertFalse(status.isAutoMode());
		assertFalse(status.isServiceMode());

		status.setChargingState("not_charging");
		assertFalse(status.isCharging());
		status.setChargingState(MyraTelegramStatus.CHARGING_NOT_INTERRUPTIBLE);
		assertTrue(status.isCharging());
		assertFalse(status.isChargingInterruptible());
		status.setChargingState(null);
		assertTrue(status.isCharging());

		status.setCommandState(null);
		// A null command state is neither valid nor invalid.
		assertFalse(status.isCommandValid());
		assertFalse(status.isCommandInvalid());

		// A command built without arguments is a move, and "PICK" in upper case is still
		// recognised as a pick.
		assertTrue(new MyraSingleCommand().isMove());
		assertTrue(new MyraSingleCommand("PICK", "S1").isPick());
		assertTrue(new MyraSingleCommand(MyraSingleCommand.COMMAND_DROP, "S1").isDrop());
		assertTrue(new MyraSingleCommand(MyraSingleCommand.COMMAND_CHARGE, "C1").isCharge());
		assertFalse(new MyraSingleCommand(MyraSingleCommand.COMMAND_CHARGE, "C1").isMove());
	}

}
