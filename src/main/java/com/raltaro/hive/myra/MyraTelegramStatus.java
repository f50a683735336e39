/*
 * Holds one vehicle status report as a mutable bean: mode, position, battery, load flags, charging
 * and command state, plus three growing lists of internal commands, external commands and issues.
 * Fields start at defaults (AUTO mode, NOT_CHARGING, VALID command), so an object left unfilled
 * reads as an automatic, non-charging vehicle with a valid command. The mode, charging and command
 * helpers compare the string fields with the class constants ignoring case. List items are
 * appended either from raw values or as ready objects, and the getters return the stored lists
 * themselves.
 */
package com.raltaro.hive.myra;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class that implements the logical definition of a Telegram of type STATUS.
 * A Status contains information about what the AGV is doing, its current position, the battery, issues,
 * and a snapshot of its internal and external commands.
 */
public class MyraTelegramStatus extends MyraTelegram {
	private static final long serialVersionUID = 1L;

	public static final String MODE_AUTO = "AUTO";
	public static final String MODE_MANUAL = "MANUAL";
	public static final String MODE_SERVICE = "SERVICE";

	public static final String NOT_CHARGING = "NOT_CHARGING";
	public static final String CHARGING_INTERRUPTIBLE = "CHARGING_INTERRUPTIBLE";
	public static final String CHARGING_NOT_INTERRUPTIBLE = "CHARGING_NOT_INTERRUPTIBLE";

	public static final String COMMAND_VALID = "VALID";
	public static final String COMMAND_INVALID = "COMMAND_INVALID";

	/**
	 * Preset to STATUS so the type is correct without a setter call; setTelegramType can still
	 * overwrite it.
	 */
	protected String telegramType = STATUS;
	/**
	 * Stamped in epoch milliseconds when the object is built; setCreationTime can replace it.
	 */
	protected long creationTime = System.currentTimeMillis(); //time of creation of this object

	protected int tsn = 0;

	protected int agvId = 0;
	protected String mode = MODE_AUTO;
	protected int lastWaypoint = 0;
	protected double posx = 0;
	protected double posy = 0;
	protected double heading = 0;
	protected double battery = 0;
	protected boolean moving = false;
	protected boolean loaded = false;
	protected boolean picking = false;
	protected boolean dropping = false;
	protected double travelled = 0;
	protected int orderId = 0;
	protected double forkHeight = 0;
	/**
	 * Has no default, so it stays null until set and toString then prints "null".
	 */
	protected String lastScan;

	protected String chargingState = NOT_CHARGING;
	protected String commandState = COMMAND_VALID;
	
	/**
	 * The lists start empty rather than null; if a setter stores null instead, the matching add
	 * method throws NullPointerException.
	 */
	protected List<MyraSingleCommand> internalCommands = new ArrayList<>();
	protected List<MyraSingleCommand> externalCommands = new ArrayList<>();
	protected List<MyraIssue> issues = new ArrayList<>();



	@Override
	public String toString() {
		// Each list is printed through its own toString, which in turn calls the toString of every
		// element.
		return "MyraTelegramStatus [telegramType=" + telegramType + ", creationTime=" + creationTime + ", tsn=" + tsn
				+ ", agvId=" + agvId + ", mode=" + mode + ", lastWaypoint=" + lastWaypoint + ", posx=" + posx
				+ ", posy=" + posy + ", heading=" + heading + ", battery=" + battery + ", moving=" + moving
				+ ", loaded=" + loaded + ", picking=" + picking + ", dropping=" + dropping + ", travelled=" + travelled
				+ ", orderId=" + orderId + ", forkHeight=" + forkHeight + ", lastScan=" + lastScan + ", chargingState="
				+ chargingState + ", commandState=" + commandState + ", internalCommands=" + internalCommands
				+ ", externalCommands=" + externalCommands + ", issues=" + issues + "]";
	}
	
	
	/*
	 * CONVENIENCE METHODS
	 */
	public boolean isAutoMode() {
		// A null mode makes all three mode checks false, and a value such as "auto" still matches
		// MODE_AUTO because case is ignored.
		return MODE_AUTO.equalsIgnoreCase(mode);
	}
	public boolean isManualMode() {
		return MODE_MANUAL.equalsIgnoreCase(mode);
	}
	public boolean isServiceMode() {
		return MODE_SERVICE.equalsIgnoreCase(mode);
	}
	
	public boolean isCharging() {
		// True for every chargingState other than NOT_CHARGING, so both charging constants,
		// unknown strings and null all count as charging.
		return !NOT_CHARGING.equalsIgnoreCase(chargingState);
	}
	public boolean isChargingInterruptible() {
		// Only the interruptible constant matches, so CHARGING_NOT_INTERRUPTIBLE and unknown
		// values both give false here while isCharging gives true.
		return CHARGING_INTERRUPTIBLE.equalsIgnoreCase(chargingState);
	}
	
	public boolean isCommandValid() {
		// The two command checks are not complements: a state that matches neither constant, or
		// null, makes both return false.
		return COMMAND_VALID.equalsIgnoreCase(commandState);
	}
	public boolean isCommandInvalid() {
		return COMMAND_INVALID.equalsIgnoreCase(commandState);
	}
	
	
	public void addInternalCommand(String type, String at) {
		// Builds the command from its two values and delegates to the object overload, so both
		// paths append to the same list.
		addInternalCommand(new MyraSingleCommand(type, at));
	}
	public void addExternalCommand(String type, String at) {
		addExternalCommand(new MyraSingleCommand(type, at));
	}
	public void addIssue(int code, long timestamp, String message, boolean manualIntervention) {
		// Wraps the four values in a MyraIssue and hands it to the object overload.
		addIssue(new MyraIssue(code, timestamp, message, manualIntervention)); 
	}

	
	public void addInternalCommand(MyraSingleCommand command) {
		// Appends in call order with no duplicate or null check, so the same command can appear
		// several times.
		this.internalCommands.add(command);
	}
	public void addExternalCommand(MyraSingleCommand command) {
		this.externalCommands.add(command);
	}
	public void addIssue(MyraIssue issue) {
		this.issues.add(issue);
	}


	/*
	 * GETTERS AND SETTERS
	 */
	@Override
	public String getTelegramType() {
		return telegramType;
	}
	public void setTelegramType(String telegramType) {
		this.telegramType = telegramType;
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	@Override
	public int getTsn() {
		return tsn;
	}
	public void setTsn(int tsn) {
		this.tsn = tsn;
	}

	@Override
	public int getAgvId() {
		return agvId;
	}
	public void setAgvId(int agvId) {
		this.agvId = agvId;
	}

	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getLastWaypoint() {
		return lastWaypoint;
	}
	public void setLastWaypoint(int lastWaypoint) {
		this.lastWaypoint = lastWaypoint;
	}

	public double getPosx() {
		return posx;
	}
	public void setPosx(double posx) {
		this.posx = posx;
	}

	public double getPosy() {
		return posy;
	}
	public void setPosy(double posy) {
		this.posy = posy;
	}

	public double getHeading() {
		return heading;
	}
	public void setHeading(double heading) {
		this.heading = heading;
	}

	public double getBattery() {
		return battery;
	}
	public void setBattery(double battery) {
		this.battery = battery;
	}

	public boolean isMoving() {
		return moving;
	}
	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public boolean isLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isPicking() {
		return picking;
	}
	public void setPicking(boolean picking) {
		this.picking = picking;
	}

	public boolean isDropping() {
		return dropping;
	}
	public void setDropping(boolean dropping) {
		this.dropping = dropping;
	}

	public double getTravelled() {
		return travelled;
	}
	public void setTravelled(double travelled) {
		this.travelled = travelled;
	}

	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public double getForkHeight() {
		return forkHeight;
	}
	public void setForkHeight(double forkHeight) {
		this.forkHeight = forkHeight;
	}

	public String getLastScan() {
		return lastScan;
	}
	public void setLastScan(String lastScan) {
		this.lastScan = lastScan;
	}

	public String getChargingState() {
		return chargingState;
	}
	public void setChargingState(String chargingState) {
		this.chargingState = chargingState;
	}

	public String getCommandState() {
		return commandState;
	}
	public void setCommandState(String commandState) {
		this.commandState = commandState;
	}

	public List<MyraSingleCommand> getInternalCommands() {
		return internalCommands;
	}
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * in this status.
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

	public List<MyraIssue> getIssues() {
		return issues;
	}
	public void setIssues(List<MyraIssue> issues) {
		this.issues = issues;
	}



}
