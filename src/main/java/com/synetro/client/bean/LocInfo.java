/*
 * Serializable holder for a location fix: coordinates, address and city as strings, plus a long
 * time.
 */
package com.synetro.client.bean;

import java.io.Serializable;

public class LocInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String lat;
	public String lon;
	public String addr;
	public String city;
	public long time;
}
