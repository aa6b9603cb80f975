/*
 * Builds every server endpoint URL once, at class load: SERVER comes from a system property or its
 * default, API appends a path segment, and each endpoint appends a handler name to API.
 */
package com.lorlaren.granity.app.api;

public class Interface {

	// 服务器地址取自系统属性 granity.server（如 http://127.0.0.1:8080/），未设置时为默认地址
	public static String SERVER = System.getProperty("granity.server", "http://203.0.113.10/");
	/**
	 * Computed from SERVER at load, and the fields are not final, so reassigning SERVER later
	 * leaves API and every endpoint unchanged.
	 */
	public static String API = SERVER + "API/";
	
	//用户模块
	public static String Login=API+"Login.ashx";     //登录
	public static String Register=API+"Register.ashx";     //注册
	public static String GetUserInfo=API+"GetUserInfo.ashx";     //获取用户信息
	public static String UpdateUserInfo=API+"UpdateUserInfo.ashx";     //修改用户信息
	public static String UpdatePassword=API+"UpdatePassword.ashx";     //修改密码
	//车牌详细
	public static String AddCar=API+"AddCar.ashx";     //添加车牌
	public static String GetCarList=API+"GetCarList.ashx";     //车牌列表
	public static String SetDefaultCar=API+"SetDefaultCar.ashx";     //设置默认车牌
	public static String DeleteCar=API+"DeleteCar.ashx";     //删除车牌
	//公告
	public static String GetTopNotice=API+"GetTopNotice.ashx";
	public static String GetNoticeList=API+"GetNoticeList.ashx";     //公告列表
	//车场
	public static String GetParkingList=API+"GetParkingList.ashx";     //车场列表API
	public static String GETPARKINGINFO=API+"GetParkingInfo.ashx";     //车场信息
	//预约订单
	public static String ToOrder=API+"ToOrder.ashx";     //预约订单
	public static String CancelOrder=API+"CancelOrder.ashx";     //取消掉预约
	public static String GetOrderList=API+"GetOrderList.ashx";     //我的订单列表
	public static String GetOrderInfo=API+"GetOrderInfo.ashx";     //我的订单详细信息
	
	public static String GetVersion=API+"GetVersion.ashx";     //检查更新
	
}
