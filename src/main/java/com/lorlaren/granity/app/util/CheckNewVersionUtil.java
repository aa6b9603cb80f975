/*
 * Version check that starts in its constructor. It queues a POST on HomeActivity's shared Volley
 * queue, so that queue must exist first. On reply it compares the server's VersionCode with this
 * package's versionCode. When the server's is higher and the Activity is not finishing, a dialog
 * offers to open VersionUrl. Errors, a Code other than "1" or an empty result show nothing.
 */
package com.lorlaren.granity.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorlaren.granity.app.activity.HomeActivity;
import com.lorlaren.granity.app.api.Interface;

/**
 * 检查更新：向服务器询问当前版本，比本机新时提示下载
 */
public class CheckNewVersionUtil {

    private Activity mActivity;

    public CheckNewVersionUtil(Activity activity) {
        mActivity = activity;
        HomeActivity.mQueue.add(new StringRequest(Request.Method.POST, Interface.GetVersion,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so the dialog can be built
                        // directly from here.
                        checkVersion(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 检查失败时不打扰用户
                    }
                }));
    }

    private void checkVersion(String response) {
        JSONObject json = JSON.parseObject(response);
        if (!"1".equals(json.getString("Code"))) {
            return;
        }
        // Result is itself a JSON array carried as a string, so it is parsed a second time. Only
        // its first element is used.
        JSONArray result = JSON.parseArray(json.getString("Result"));
        if (result == null || result.isEmpty()) {
            return;
        }
        final JSONObject version = result.getJSONObject(0);
        // For example, server code 12 against installed 11 prompts, while equal codes do not. The
        // isFinishing check keeps a dialog off a closing Activity.
        if (version.getIntValue("VersionCode") > getVersionCode() && !mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity)
                    .setTitle("发现新版本 " + version.getString("VersionName"))
                    .setMessage(version.getString("VersionContent"))
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_VIEW with the URL lets the system choose which app opens it.
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("VersionUrl"))));
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .show();
        }
    }

    private int getVersionCode() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found the installed code counts as 0, so any positive
            // server code prompts.
            return 0;
        }
    }
}
