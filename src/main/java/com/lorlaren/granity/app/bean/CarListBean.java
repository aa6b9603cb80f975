/*
 * Holds one car entry as four strings plus two boolean flags, exposed through plain getters and
 * setters with no checks.
 */
package com.lorlaren.granity.app.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * renaming a field breaks reading older serialized copies.
 */
public class CarListBean implements Serializable{

	private String CarID;
	private String CarNo;
	private String CarUserID;
	private String CarIfDefault;
	/**
	 * Both flags start false; the getter for this one is isClick() and its setter is setClick().
	 */
	private boolean isClick;
	private boolean cancelDefalut;
	public boolean isCancelDefalut() {
		return cancelDefalut;
	}
	public void setCancelDefalut(boolean cancelDefalut) {
		this.cancelDefalut = cancelDefalut;
	}
	public boolean isClick() {
		return isClick;
	}
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}
	public String getCarID() {
		return CarID;
	}
	public void setCarID(String carID) {
		CarID = carID;
	}
	public String getCarNo() {
		return CarNo;
	}
	public void setCarNo(String carNo) {
		CarNo = carNo;
	}
	public String getCarUserID() {
		return CarUserID;
	}
	public void setCarUserID(String carUserID) {
		CarUserID = carUserID;
	}
	public String getCarIfDefault() {
		return CarIfDefault;
	}
	public void setCarIfDefault(String carIfDefault) {
		CarIfDefault = carIfDefault;
	}
	
	
	
	

	
	
}
