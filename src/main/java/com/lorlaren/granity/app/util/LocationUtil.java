package com.lorlaren.granity.app.util;

/**
 * 定位工具；定位现由 AMap 的 LocationManagerProxy 完成，这里暂无方法
 */
public class LocationUtil {
}
