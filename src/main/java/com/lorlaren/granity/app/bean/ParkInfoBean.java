/*
 * Holds one parking lot's details as twelve string fields behind plain getters and setters.
 * Coordinates, counts, charge and distance are all stored as text, so any numeric use requires the
 * caller to parse them.
 */
package com.lorlaren.granity.app.bean;

import java.io.Serializable;

/**
 * Implements Serializable directly rather than through BaseBean and declares no serialVersionUID,
 * so the JVM computes one from the class shape and any field change breaks older serialized
 * copies.
 */
public class ParkInfoBean implements Serializable {

	
	private String ParkingID;
	private String ParkingNo;
	private String ParkingName;
	private String ParkingLat;
	private String ParkingLng;
	private String ParkingAddress;
	private String ParkingRemarks;
	/**
	 * Count and available number are separate strings; nothing here keeps the available number at
	 * or below the count.
	 */
	private String ParkingCount;
	private String ParkingAvalibleNum;
	/**
	 * A single charge field, where ParkListBean carries two, so copying between the two beans
	 * needs a mapping for the charge.
	 */
	private String ParkingCharge;
	private String ParkingDutyTime;
	private String Distance;
	public String getParkingID() {
		return ParkingID;
	}
	public void setParkingID(String parkingID) {
		ParkingID = parkingID;
	}
	public String getParkingNo() {
		return ParkingNo;
	}
	public void setParkingNo(String parkingNo) {
		ParkingNo = parkingNo;
	}
	public String getParkingName() {
		return ParkingName;
	}
	public void setParkingName(String parkingName) {
		ParkingName = parkingName;
	}
	public String getParkingLat() {
		return ParkingLat;
	}
	public void setParkingLat(String parkingLat) {
		ParkingLat = parkingLat;
	}
	public String getParkingLng() {
		return ParkingLng;
	}
	public void setParkingLng(String parkingLng) {
		ParkingLng = parkingLng;
	}
	public String getParkingAddress() {
		return ParkingAddress;
	}
	public void setParkingAddress(String parkingAddress) {
		ParkingAddress = parkingAddress;
	}
	public String getParkingRemarks() {
		return ParkingRemarks;
	}
	public void setParkingRemarks(String parkingRemarks) {
		ParkingRemarks = parkingRemarks;
	}
	public String getParkingCount() {
		return ParkingCount;
	}
	public void setParkingCount(String parkingCount) {
		ParkingCount = parkingCount;
	}
	public String getParkingAvalibleNum() {
		return ParkingAvalibleNum;
	}
	public void setParkingAvalibleNum(String parkingAvalibleNum) {
		ParkingAvalibleNum = parkingAvalibleNum;
	}
	public String getParkingCharge() {
		return ParkingCharge;
	}
	public void setParkingCharge(String parkingCharge) {
		ParkingCharge = parkingCharge;
	}
	public String getParkingDutyTime() {
		return ParkingDutyTime;
	}
	public void setParkingDutyTime(String parkingDutyTime) {
		ParkingDutyTime = parkingDutyTime;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	
	
	
	
	
	
	
	
}
