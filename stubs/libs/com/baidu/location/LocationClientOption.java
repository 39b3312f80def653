/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): how a
 * LocationClient locates. Only the scan span is acted on (the minimum time between fixes).
 */
package com.baidu.location;

public class LocationClientOption {

	private int priority;
	private String coorType;
	private int scanSpan;

	/** Stored only: the client listens to both GPS and network whatever the priority. */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** Stored only: fixes are handed on as the device gives them, not converted. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Minimum time between fixes, in milliseconds. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
