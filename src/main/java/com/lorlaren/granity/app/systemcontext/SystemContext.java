/*
 * Process-wide singleton that holds the application Context, the user_info preferences file and an
 * in-memory copy of the logged-in user. init must be called with a Context before any method that
 * touches preferences, because getSharedPreferences dereferences context. getExtUserVo builds the
 * user from six preference keys on first need and caches it; setExtUserVo writes or clears those
 * keys and replaces the cache. It also carries an optional override for the current time.
 */
package com.lorlaren.granity.app.systemcontext;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.constanct.AppConstant;

import java.util.Calendar;

/**
 * 描述：全局上下文一些数据的处理
 */
public class SystemContext {
    private static SystemContext instance;
    private Context context;
    private static final String SYNC_KEY = "SYNC_KEY";

    private UserDataInfoBean userDataInfoBean;
    private SharedPreferences mSharedPreferences;

    /**
     * Private, so instances come only from getInstance.
     */
    private SystemContext() {
    }

    /**
     * 为0时使用本机当前时间
     */
    private long currentTimeInMillis = 0;

    /**
     * 获取实例
     */
    public static SystemContext getInstance() {
        // Locking on one class-wide constant serialises the null check and the creation, so
        // concurrent first calls all receive the same instance.
        synchronized (SYNC_KEY) {
            if (instance == null) {
                instance = new SystemContext();
            }
            return instance;
        }
    }

    public void init(Context context) {
        this.context = context;
        // Opens the preferences file at once. A later init with another Context replaces context
        // but keeps the file already opened, since getSharedPreferences only opens it while the
        // field is null.
        getSharedPreferences();
    }

    /**
     * 获取当前用户信息
     */
    public UserDataInfoBean getExtUserVo() {
        // The cache is filled only by a read that finds a user ID or by setExtUserVo. When no ID
        // is stored it stays null, so every call reads the file again until a user appears.
        if (userDataInfoBean == null) {
            String uid = getSharedPreferences().getString(AppConstant.UserLoginInfo.SP_USER_ID, "");
            String upassword = getSharedPreferences().getString(AppConstant.UserLoginInfo.SP_USER_PASSWORD, "");
            String uname = getSharedPreferences().getString(AppConstant.UserLoginInfo.SP_USER_NAME, "");
            String urealname = getSharedPreferences().getString(AppConstant.UserLoginInfo.SP_USER_REAL_NAME, "");
            String usex = getSharedPreferences().getString(AppConstant.UserLoginInfo.SP_USER_SEX, "");
            String uaddress = getSharedPreferences().getString(AppConstant.UserLoginInfo.SP_USER_ADDRESS, "");

            UserDataInfoBean uBean = null;
            // A missing or empty user ID means no one is logged in: after setExtUserVo(null)
            // removes uid, getString returns its default and this method returns null.
            if (uid == null || uid.equals("")) {
                uBean = null;
            } else {
                uBean = new UserDataInfoBean();
                uBean.setUserID(uid);
                uBean.setUserPassword(upassword);
                uBean.setUserName(uname);
                uBean.setUserRealName(urealname);
                uBean.setUserSex(usex);
                uBean.setUserAddress(uaddress);
            }

            userDataInfoBean = uBean;
        }

        return userDataInfoBean;
    }

    //设置当前用户
    public void setExtUserVo(UserDataInfoBean userDataInfoBean) {
        // Passing null logs the user out: the else branch removes all six keys before the cache is
        // cleared.
        if (userDataInfoBean != null) {
            // Each field is a separate synchronous commit. The cache is updated only after all six
            // commits. The password stays in the cached bean only: the file never holds it, and one
            // an earlier version wrote there is removed.
            getSharedPreferences().edit().putString(AppConstant.UserLoginInfo.SP_USER_ID, userDataInfoBean.getUserID()).commit();
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_PASSWORD).commit();
            getSharedPreferences().edit().putString(AppConstant.UserLoginInfo.SP_USER_NAME, userDataInfoBean.getUserName()).commit();
            getSharedPreferences().edit().putString(AppConstant.UserLoginInfo.SP_USER_REAL_NAME, userDataInfoBean.getUserRealName()).commit();
            getSharedPreferences().edit().putString(AppConstant.UserLoginInfo.SP_USER_SEX, userDataInfoBean.getUserSex()).commit();
            getSharedPreferences().edit().putString(AppConstant.UserLoginInfo.SP_USER_ADDRESS, userDataInfoBean.getUserAddress()).commit();
        } else {
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_ID).commit();
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_PASSWORD).commit();
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_NAME).commit();
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_REAL_NAME).commit();
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_SEX).commit();
            getSharedPreferences().edit().remove(AppConstant.UserLoginInfo.SP_USER_ADDRESS).commit();
        }
        // The cache keeps the argument as given, so getExtUserVo returns this same bean, including
        // any field the file does not hold.
        this.userDataInfoBean = userDataInfoBean;
    }

    /**
     * 获取sharedPreferences
     */
    public SharedPreferences getSharedPreferences() {
        // Opened once and reused afterwards; this fails if init has not set context first.
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(AppConstant.UserLoginInfo.SP_USER_INFO_FILE_NAME
                    , Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    /**
     * 获取context
     */
    public Context getContext() {
        return context;
    }

    public long getCurrentTimeInMillis() {
        // Zero is the "not set" marker. For example, setCurrentTimeInMillis(0) goes back to
        // reading the device clock on each call, while any other value, such as 1000, is returned
        // unchanged every time.
        if (currentTimeInMillis == 0) {
            Calendar ca = Calendar.getInstance();
            return ca.getTimeInMillis();
        } else {
            return currentTimeInMillis;
        }
    }

    public void setCurrentTimeInMillis(long date) {
        currentTimeInMillis = date;
    }
}
