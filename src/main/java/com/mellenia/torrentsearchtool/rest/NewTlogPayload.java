/*
 * Carries a log message with the same device and build fields as the installation payload, plus
 * the query. Gson reads the private fields, so the class has only setters.
 */
package com.mellenia.torrentsearchtool.rest;

/**
 * Body of a log post to the tlogs endpoint, serialized by Gson.
 */
public class NewTlogPayload {
	private String deviceInfo;
	private Long versionCode;
	private String versionName;
	private boolean debug;
	private String msgShort;
	private String msgLong;
	/**
	 * Null unless set, and Gson omits null fields from the JSON by default.
	 */
	private String query;

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setVersionCode(Long versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setMsgShort(String msgShort) {
		this.msgShort = msgShort;
	}

	public void setMsgLong(String msgLong) {
		this.msgLong = msgLong;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
