/*
 * Shows the login form and a top bar whose left item opens HomeActivity and whose right item opens
 * registration. The login button first validates the phone number and a non-empty password, then
 * shows a non-cancelable loading dialog and runs LoginAsyncTask. That task posts the trimmed
 * credentials off the UI thread. Back on the UI thread, it dismisses the dialog and reads the
 * reply's Code, Message and Result fields.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.fragment.MenuLeftFragment;
import com.lorlaren.granity.app.fragment.dialog.LoadingDialogFragment;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.PhoneUtil;
import com.lorlaren.granity.app.util.PostHttp;
import com.lorlaren.granity.app.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the phone number and password, posts them, stores the first returned user in
 * SystemContext and, on success, finishes with the caller's request code and isLogined = true.
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
    @ViewInject(R.id.id_act_login_username)
    private EditText                    mUserName;

    @ViewInject(R.id.id_act_login_password)
    private EditText                    mUserPwd;

    @ViewInject(R.id.id_act_login_login_btn)
    private Button                      mBtnLogin;

    @ViewInject(R.id.id_top_bar_left)
    private CheckBox                    mCheckLeft;

    @ViewInject(R.id.id_top_bar_center)
    private CheckBox                    mCheckCenter;

    @ViewInject(R.id.id_top_bar_right)
    private CheckBox                    mCheckRight;

    private LoginAsyncTask              mLoginAsyncTask;
    private LoadingDialogFragment       mLoadingDialogFragment;

    /**
     * onCreate replaces this with the "flag" extra, which is null when the caller sets none, so
     * the "Home" default lasts only until then.
     */
    private String                      flag       = "Home";

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
     * after doInBackground returns.
     */
    private String                      resultLogin = "";

    private List<UserDataInfoBean>      mList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);

        flag = getIntent().getStringExtra("flag");
        initTopBar();
        init();
    }

    private void initTopBar()
    {
        mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
        mCheckCenter.setText("登陆");
        mCheckLeft.setOnClickListener(this);
        mCheckLeft.setTextColor(getResources().getColor(R.color.white));

        mCheckRight.setText("注册");
        mCheckRight.setOnClickListener(this);
        mCheckRight.setTextColor(getResources().getColor(R.color.red));
    }

    private void init()
    {
        mBtnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        Intent intentL;
        switch (v.getId())
        {
        case R.id.id_act_login_login_btn:
            // Validation stops at the first failure, so only one message appears per tap.
            boolean b = checkLoginInfo();
            if (b)
            {
                mLoadingDialogFragment = new LoadingDialogFragment();
                // Not cancelable, so back cannot dismiss it while the request runs; onPostExecute
                // dismisses it.
                mLoadingDialogFragment.setCancelable(false);
                mLoadingDialogFragment.setMsg("正在登陆");
                mLoadingDialogFragment.show(getFragmentManager(), "Loading");
                mLoginAsyncTask = new LoginAsyncTask();
                mLoginAsyncTask.execute();
            }
            break;
        case R.id.id_top_bar_left:
            // Starts a new HomeActivity without finishing this one.
            intentL = new Intent(this, HomeActivity.class);
            startActivity(intentL);
            break;
        case R.id.id_top_bar_right:
            intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private boolean checkLoginInfo()
    {
        boolean b = true;
        // The trimmed text is checked by PhoneUtil.isMobileNo, and the password is checked only
        // once the number passes.
        if (!PhoneUtil.isMobileNo(mUserName.getText().toString().trim()))
        {
            T.showShort(LoginActivity.this, "请输入正确的手机号");
            b = false;
        }
        else if (TextUtils.isEmpty(mUserPwd.getText().toString().trim()))
        {
            T.showShort(LoginActivity.this, "请输入密码");
            b = false;
        }
        return b;
    }

    private class LoginAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... arg0)
        {
            resultLogin = login();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (mLoadingDialogFragment != null)
            {
                mLoadingDialogFragment.dismiss();
            }

            // An empty reply does nothing beyond closing the dialog.
            if (!resultLogin.equals(""))
            {
                JSONObject json = JSON.parseObject(resultLogin);
                // The server's Message is shown as a toast on both the success and the failure
                // branch.
                String Msg = json.getString("Message");
                if ("1".equals(json.getString("Code")))
                {
                    Toast.makeText(LoginActivity.this, Msg, Toast.LENGTH_SHORT).show();
                    // 登陆成功
                    String Result = json.getString("Result");

                    // Result is parsed as a JSON array of users, and only the first one is stored.
                    mList = JSON.parseArray(Result.trim(), UserDataInfoBean.class);
                    if (mList.get(0) != null)
                    {
                        // SystemContext holds this user for other screens, and MineActivity
                        // re-reads it after this activity returns.
                        SystemContext.getInstance().setExtUserVo(mList.get(0));
                        Intent data = new Intent();
                        data.putExtra("isLogined", true);
                        // "Home" and "Mine" give the request code of the left menu and of
                        // MineActivity. Any other flag finishes without setResult, so the caller
                        // gets RESULT_CANCELED and no data.
                        if (!TextUtils.isEmpty(flag) && flag.equals("Home"))
                        {
                            setResult(MenuLeftFragment.MENU_LEFT_FRAGMENT_REQUEST_CODE, data);
                        }
                        if (!TextUtils.isEmpty(flag) && flag.equals("Mine"))
                        {
                            setResult(MineActivity.MINE_ACTIVITY_REQUEST_CODE, data);
                        }

                        // Finishes only when the first user is non-null, so on other replies the
                        // form stays open.
                        LoginActivity.this.finish();

                    }
                }
                else
                {
                    Toast.makeText(LoginActivity.this, Msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Runs on the worker thread and reads the EditText contents there. Both values are trimmed,
     * matching what checkLoginInfo validated.
     */
    private String login()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserName", mUserName.getText().toString().trim());
        params.put("UserPassword", mUserPwd.getText().toString().trim());
        return PostHttp.submitPostData(Interface.Login, params);
    }
}
