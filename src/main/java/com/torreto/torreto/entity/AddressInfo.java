/*
 * Holds a chosen place as its address text plus latitude and longitude. It is Serializable, so it
 * can be passed whole as an Intent or Bundle extra.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * A picked place: its address text and its point.
 */
public class AddressInfo implements Serializable {

	private String addStr;
	/**
	 * Latitude and longitude stay 0.0 until they are set.
	 */
	private double latitude;
	private double longitude;

	public String getAddStr() {
		return addStr;
	}

	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
