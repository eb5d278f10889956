/*
 * Holds one device's published database: its id, name, publish date, a DatabaseCatalog and the
 * database as a string. The fields are set once in the constructor and afterward only read through
 * the getters.
 */
package com.brarivia.honeydew.web;

public class WebDatabase {


	private int deviceId;
	private String deviceName;
	private long pubDate;
	private DatabaseCatalog catalog;
	private String db;


	public WebDatabase(int deviceId, String deviceName, long pubDate, DatabaseCatalog catalog, String db) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.pubDate = pubDate;
		this.catalog = catalog;
		this.db = db;
	}

	public DatabaseCatalog getCatalog() {
		return catalog;
	}

	public String getDatabase() {
		return db;
	}

	public long getPubDate() {
		return pubDate;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}


}
