/*
 * Carries one order's details as thirteen string fields with plain getters and setters; no value
 * is parsed, checked or converted here, so times, amounts and status stay exactly as the caller
 * set them. Extends BaseBean to be Serializable.
 */
package com.lorlaren.granity.app.bean;

public class GetOrderInfoBean extends BaseBean{

	 /**
	  * Declared here because the parent's private constant is not inherited; serialization checks
	  * each class's own id, so changing it makes copies serialized with the old value fail to
	  * load.
	  */
	 private static final long serialVersionUID = 1L;
	 
		/**
		 * Every field is null until its setter runs, and getters then return null rather than an
		 * empty string.
		 */
		private String OrderID;
		private String OrderNo;
		private String OrderUserID;
		private String OrderCarNo;
		private String OrderParkingNo;
		private String ParkingName;
		private String OrderStartTime;
		private String OrderEndTime;
		/**
		 * Kept apart from the start and end times; nothing here derives it from them, so the three
		 * can disagree if set inconsistently.
		 */
		private String OrderTimeSpan;
		private String OrderMoney;
		private String OrderStatus;
		private String OrderAddtime;
		private String OrderFinalTime;
		public String getOrderID() {
			return OrderID;
		}
		public void setOrderID(String orderID) {
			OrderID = orderID;
		}
		public String getOrderNo() {
			return OrderNo;
		}
		public void setOrderNo(String orderNo) {
			OrderNo = orderNo;
		}
		public String getOrderUserID() {
			return OrderUserID;
		}
		public void setOrderUserID(String orderUserID) {
			OrderUserID = orderUserID;
		}
		public String getOrderCarNo() {
			return OrderCarNo;
		}
		public void setOrderCarNo(String orderCarNo) {
			OrderCarNo = orderCarNo;
		}
		public String getOrderParkingNo() {
			return OrderParkingNo;
		}
		public void setOrderParkingNo(String orderParkingNo) {
			OrderParkingNo = orderParkingNo;
		}
		public String getParkingName() {
			return ParkingName;
		}
		public void setParkingName(String parkingName) {
			ParkingName = parkingName;
		}
		public String getOrderStartTime() {
			return OrderStartTime;
		}
		public void setOrderStartTime(String orderStartTime) {
			OrderStartTime = orderStartTime;
		}
		public String getOrderEndTime() {
			return OrderEndTime;
		}
		public void setOrderEndTime(String orderEndTime) {
			OrderEndTime = orderEndTime;
		}
		public String getOrderTimeSpan() {
			return OrderTimeSpan;
		}
		public void setOrderTimeSpan(String orderTimeSpan) {
			OrderTimeSpan = orderTimeSpan;
		}
		public String getOrderMoney() {
			return OrderMoney;
		}
		public void setOrderMoney(String orderMoney) {
			OrderMoney = orderMoney;
		}
		public String getOrderStatus() {
			return OrderStatus;
		}
		public void setOrderStatus(String orderStatus) {
			OrderStatus = orderStatus;
		}
		public String getOrderAddtime() {
			return OrderAddtime;
		}
		public void setOrderAddtime(String orderAddtime) {
			OrderAddtime = orderAddtime;
		}
		public String getOrderFinalTime() {
			return OrderFinalTime;
		}
		public void setOrderFinalTime(String orderFinalTime) {
			OrderFinalTime = orderFinalTime;
		}
		
		
		
			

}
