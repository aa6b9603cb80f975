package com.lorlaren.granity.app.bean;

import java.io.Serializable;

/**
 * Serializable user record whose fields are all plain strings with getters and setters.
 * AddCarActivity reads the ID from the copy SystemContext holds. AccountTest checks the name, real
 * name, sex and address of the copy a login returns.
 */
public class UserDataInfoBean implements Serializable {

	private String UserID;
	private String UserPassword;
	private String UserName;
	private String UserRealName;
	private String UserSex;
	private String UserAddress;
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserPassword() {
		return UserPassword;
	}
	public void setUserPassword(String userPassword) {
		UserPassword = userPassword;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserRealName() {
		return UserRealName;
	}
	public void setUserRealName(String userRealName) {
		UserRealName = userRealName;
	}
	public String getUserSex() {
		return UserSex;
	}
	public void setUserSex(String userSex) {
		UserSex = userSex;
	}
	public String getUserAddress() {
		return UserAddress;
	}
	public void setUserAddress(String userAddress) {
		UserAddress = userAddress;
	}
}
