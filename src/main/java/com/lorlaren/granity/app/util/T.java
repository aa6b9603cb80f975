/*
 * Keeps the last toast in a static field, so each new message first cancels the one before.
 * showText only cancels; showShort cancels and then shows.
 */
package com.lorlaren.granity.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具：同一时间只显示一条提示
 */
public class T {

    private static Toast sToast;

    public static void showShort(Context context, CharSequence message) {
        showText(context);
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * 收起上一条提示，让下一条立即显示
     */
    public static void showText(Context context) {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
