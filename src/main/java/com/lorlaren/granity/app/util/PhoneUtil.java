/*
 * Checks mainland-style mobile numbers with a regular expression. Null and empty input return
 * false before matching.
 */
package com.lorlaren.granity.app.util;

import android.text.TextUtils;

/**
 * 手机号校验
 */
public class PhoneUtil {

    /**
     * 大陆手机号：11 位，以 1 开头，第二位 3-9
     */
    public static boolean isMobileNo(String mobiles) {
        return !TextUtils.isEmpty(mobiles) && mobiles.matches("1[3-9]\\d{9}");
    }
}
