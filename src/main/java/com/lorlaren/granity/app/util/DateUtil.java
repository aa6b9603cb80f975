/*
 * Formats the current time in the China locale as month-day hour:minute, behind a fixed
 * last-updated prefix.
 */
package com.lorlaren.granity.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式
 */
public class DateUtil {

    /**
     * 下拉刷新头部显示的“最后更新”时间
     */
    public static String getFormatRefreshDate() {
        return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
