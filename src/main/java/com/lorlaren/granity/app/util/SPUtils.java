/*
 * Looks up one value of any stored type in the user-info preferences file through getAll. It falls
 * back to the caller's default when the key is absent.
 */
package com.lorlaren.granity.app.util;

import android.content.Context;

import com.lorlaren.granity.app.constanct.AppConstant;

/**
 * 读取 SystemContext 保存登录信息的偏好文件
 */
public class SPUtils {

    /**
     * 键不存在时返回 defaultObject
     */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = context.getSharedPreferences(AppConstant.UserLoginInfo.SP_USER_INFO_FILE_NAME,
                Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultObject;
    }
}
