/*
 * Command telegram addressed by agvId. It carries the tsn, an order id and two ordered lists of
 * single commands, internal and external. Fields start with defaults: the type is COMMAND, so
 * isCommandTelegram is true, and the creation time is the moment of construction. Gson builds
 * instances through the implicit no-argument constructor, so keys missing from the JSON keep these
 * defaults.
 */
package com.raltaro.hive.myra;

import java.util.ArrayList;
import java.util.List;

public class MyraTelegramCommand extends MyraTelegram {

private static final long serialVersionUID = 1L;
	
	protected String telegramType = COMMAND;
	
	/**
	 * Milliseconds since the epoch, taken at construction. During Gson parsing it is set first,
	 * then overwritten if the JSON has a value.
	 */
	protected long creationTime = System.currentTimeMillis();
	
    protected int tsn = 0;
	
	protected int agvId = 0;
	
	protected int orderId = 0;
	
	protected List<MyraSingleCommand> internalCommands = new ArrayList<MyraSingleCommand>();
	
	protected List<MyraSingleCommand> externalCommands = new ArrayList<MyraSingleCommand>();

	
	@Override
	public String toString() {
		return "MyraTelegramCommand [telegramType=" + telegramType + ", creationTime=" + creationTime + ", tsn=" + tsn
				+ ", agvId=" + agvId + ", orderId=" + orderId + ", internalCommands=" + internalCommands
				+ ", externalCommands=" + externalCommands + "]";
	}

	
	/**
	 * Wraps type and at in a new MyraSingleCommand with no options and appends it, so commands
	 * keep their insertion order.
	 */
	public void addInternalCommand(String type, String at) {
		addInternalCommand(new MyraSingleCommand(type, at));
	}
	
	public void addExternalCommand(String type, String at) {
		addExternalCommand(new MyraSingleCommand(type, at));
	}
	
	public void addInternalCommand(MyraSingleCommand command) {
		internalCommands.add(command);
	}
	
	public void addExternalCommand(MyraSingleCommand command) {
		externalCommands.add(command);
	}

	
	public String getTelegramType() {
		return telegramType;
	}

	public void setTelegramType(String telegramType) {
		this.telegramType = telegramType;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public int getTsn() {
		return tsn;
	}

	public void setTsn(int tsn) {
		this.tsn = tsn;
	}

	public int getAgvId() {
		return agvId;
	}

	public void setAgvId(int agvId) {
		this.agvId = agvId;
	}
	
	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public List<MyraSingleCommand> getInternalCommands() {
		return internalCommands;
	}

	/**
	 * The add methods append to whatever list is set here, so the list must be mutable.
	 */
	public void setInternalCommands(List<MyraSingleCommand> internalCommands) {
		this.internalCommands = internalCommands;
	}

	public List<MyraSingleCommand> getExternalCommands() {
		return externalCommands;
	}

	public void setExternalCommands(List<MyraSingleCommand> externalCommands) {
		this.externalCommands = externalCommands;
	}
	
}
