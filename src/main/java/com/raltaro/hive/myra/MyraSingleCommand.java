/*
 * One step of an order: a type such as move, pick, drop or charge, applied at a location string,
 * plus a list of extra string options. Command telegrams carry these steps, and Gson converts them
 * to and from JSON with the telegram.
 */
package com.raltaro.hive.myra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyraSingleCommand implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String COMMAND_MOVE = "move";
	
	public static final String COMMAND_PICK = "pick";
	
	public static final String COMMAND_DROP = "drop";
	
	public static final String COMMAND_CHARGE = "charge";
	
	
	protected String type;
	
	protected String at;
	
	protected List<String> opt;

	
	/**
	 * Defaults to a move with an empty location and no options. When Gson builds an instance
	 * through this constructor, fields missing from the JSON keep these values.
	 */
	public MyraSingleCommand() {
		this.type = COMMAND_MOVE;
		this.at = "";
		this.opt = new ArrayList<String>();
	}
	
	public MyraSingleCommand(String type, String at) {
		this.type = type;
		this.at = at;
		this.opt = new ArrayList<String>();
	}
	
	
	@Override
	public String toString() {
		// For example, a pick at A3 prints as pick@A3.
		return type + "@" + at;
	}

	
	public boolean isMove() {
		// Type checks ignore case, so MOVE and Move also count as a move.
		return COMMAND_MOVE.equalsIgnoreCase(type);
	}
	
	public boolean isPick() {
		return COMMAND_PICK.equalsIgnoreCase(type);
	}
	
	public boolean isDrop() {
		return COMMAND_DROP.equalsIgnoreCase(type);
	}
	
	public boolean isCharge() {
		return COMMAND_CHARGE.equalsIgnoreCase(type);
	}
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public List<String> getOpt() {
		return opt;
	}

	public void setOpt(List<String> opt) {
		this.opt = opt;
	}
	
}
