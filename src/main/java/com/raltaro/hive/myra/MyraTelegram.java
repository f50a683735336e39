/*
 * Base for the JSON telegrams exchanged over the connectors. Subclasses supply the type, creation
 * time, tsn and agv id. The type string, compared ignoring case, decides whether a telegram is a
 * status or a command. One shared Gson instance turns telegrams into JSON and back.
 */
package com.raltaro.hive.myra;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.Serializable;

public abstract class MyraTelegram implements Serializable {

    private static final long serialVersionUID = 1L;
    
	public static final Gson gson = new GsonBuilder().create();
	
	public static final JsonParser parser = new JsonParser();
	
	
	public static final String STATUS = "STATUS";
	
	public static final String COMMAND = "COMMAND";
	

	public abstract String getTelegramType();
	
	public abstract long getCreationTime();
	
	public abstract int getTsn();

	public abstract int getAgvId();
	
	
	public boolean isStatusTelegram() {
		return STATUS.equalsIgnoreCase(getTelegramType());
	}
	
	public boolean isCommandTelegram() {
		return COMMAND.equalsIgnoreCase(getTelegramType());
	}
	
	
	public static String toJson(MyraTelegram telegram) {
		// Gson serializes the runtime class, so subclass fields and rawValue are all written.
		return gson.toJson(telegram);
	}
	
	@SuppressWarnings("hiding")
	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
	
	
	protected String rawValue;

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}
	
	
}
