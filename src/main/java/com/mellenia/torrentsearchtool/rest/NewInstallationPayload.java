/*
 * Holds the fields of the installation post; Gson reads the private fields directly, so the class
 * needs only setters.
 */
package com.mellenia.torrentsearchtool.rest;

/**
 * Body of the installation post, serialized by Gson.
 */
public class NewInstallationPayload {
	private String deviceInfo;
	/**
	 * Boxed, so it stays null when left unset, and Gson leaves null fields out by default.
	 */
	private Long versionCode;
	private String versionName;
	private boolean debug;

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
}
