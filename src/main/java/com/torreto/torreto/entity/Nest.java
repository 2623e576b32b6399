package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * A nest: id, number, centre and the six corners of its area.
 */
public class Nest implements Serializable {

	private String nestId;
	private String nestNum;
	private boolean joinedNest;
	private double centerLatitude;
	private double centerLongitude;
	private double aLatitude;
	private double aLongitude;
	private double bLatitude;
	private double bLongitude;
	private double cLatitude;
	private double cLongitude;
	private double dLatitude;
	private double dLongitude;
	private double eLatitude;
	private double eLongitude;
	private double fLatitude;
	private double fLongitude;

	public String getNestId() {
		return nestId;
	}

	public void setNestId(String nestId) {
		this.nestId = nestId;
	}

	public String getNestNum() {
		return nestNum;
	}

	public void setNestNum(String nestNum) {
		this.nestNum = nestNum;
	}

	public boolean isJoinedNest() {
		return joinedNest;
	}

	public void setJoinedNest(boolean joinedNest) {
		this.joinedNest = joinedNest;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLatitude(double centerLatitude) {
		this.centerLatitude = centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void setCenterLongitude(double centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public double getaLatitude() {
		return aLatitude;
	}

	public void setaLatitude(double aLatitude) {
		this.aLatitude = aLatitude;
	}

	public double getaLongitude() {
		return aLongitude;
	}

	public void setaLongitude(double aLongitude) {
		this.aLongitude = aLongitude;
	}

	public double getbLatitude() {
		return bLatitude;
	}

	public void setbLatitude(double bLatitude) {
		this.bLatitude = bLatitude;
	}

	public double getbLongitude() {
		return bLongitude;
	}

	public void setbLongitude(double bLongitude) {
		this.bLongitude = bLongitude;
	}

	public double getcLatitude() {
		return cLatitude;
	}

	public void setcLatitude(double cLatitude) {
		this.cLatitude = cLatitude;
	}

	public double getcLongitude() {
		return cLongitude;
	}

	public void setcLongitude(double cLongitude) {
		this.cLongitude = cLongitude;
	}

	public double getdLatitude() {
		return dLatitude;
	}

	public void setdLatitude(double dLatitude) {
		this.dLatitude = dLatitude;
	}

	public double getdLongitude() {
		return dLongitude;
	}

	public void setdLongitude(double dLongitude) {
		this.dLongitude = dLongitude;
	}

	public double geteLatitude() {
		return eLatitude;
	}

	public void seteLatitude(double eLatitude) {
		this.eLatitude = eLatitude;
	}

	public double geteLongitude() {
		return eLongitude;
	}

	public void seteLongitude(double eLongitude) {
		this.eLongitude = eLongitude;
	}

	public double getfLatitude() {
		return fLatitude;
	}

	public void setfLatitude(double fLatitude) {
		this.fLatitude = fLatitude;
	}

	public double getfLongitude() {
		return fLongitude;
	}

	public void setfLongitude(double fLongitude) {
		this.fLongitude = fLongitude;
	}
}
