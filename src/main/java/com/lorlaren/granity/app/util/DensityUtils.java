/*
 * Converts dp to pixels using the screen density, adding 0.5 before truncating so the result
 * rounds. For example, 10dp at density 1.5 gives 15.5, which becomes 15.
 */
package com.lorlaren.granity.app.util;

import android.content.Context;

/**
 * 单位换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
