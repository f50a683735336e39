/*
 * Holds one issue carried by a status telegram: a numeric code, a timestamp, a text and a flag for
 * manual intervention. The values are set by the constructor, read through getters, and the class
 * is Serializable with a fixed serialVersionUID.
 */
package com.raltaro.hive.myra;

import java.io.Serializable;

public class MyraIssue implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	protected int code;
	
	/**
	 * The callers shown pass epoch milliseconds, such as System.currentTimeMillis(), but this
	 * class stores the long as given.
	 */
	protected long timestamp;
	
	protected String message;
	
	protected boolean manualIntervention;

	
	public MyraIssue(int code, long timestamp, String message, boolean manualIntervention) {
		this.code = code;
		this.timestamp = timestamp;
		this.message = message;
		this.manualIntervention = manualIntervention;
	}
	
	
	@Override
	public String toString() {
		// The text puts every field in one line, as the example's printed telegrams may show.
		return "MyraIssue [code=" + code + ", timestamp=" + timestamp + ", message=" + message
				+ ", manualIntervention=" + manualIntervention + "]";
	}

	
	public int getCode() {
		return code;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getMessage() {
		return message;
	}

	public boolean isManualIntervention() {
		return manualIntervention;
	}
	
}
