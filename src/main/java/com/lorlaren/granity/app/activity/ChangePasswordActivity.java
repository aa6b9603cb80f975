/*
 * Lets the signed-in user set a new password. Submit first checks that the new password is
 * non-empty and matches its repeat. It then shows a loading dialog that can't be cancelled and
 * runs ChangePwdAsyncTask, which posts the user ID and trimmed password and keeps the reply in
 * resultChangePwd. On a success code the cached user is cleared and the login screen is started
 * before this one finishes.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.fragment.dialog.LoadingDialogFragment;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.PostHttp;
import com.lorlaren.granity.app.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.id_act_change_password_new_pwd)
	private EditText mEditPwd;
	@ViewInject(R.id.id_act_change_password_new_password_re)
	private EditText mEditRe;

	/** 顶部bar **/
	@ViewInject(R.id.id_top_bar_left)
	private CheckBox mCheckLeft;
	@ViewInject(R.id.id_top_bar_center)
	private CheckBox mCheckCenter;
	@ViewInject(R.id.id_top_bar_right)
	private CheckBox mCheckRight;

	private UserDataInfoBean bean;
	private String resultChangePwd = "";

	private ChangePwdAsyncTask mChangePwdAsyncTask;
	private LoadingDialogFragment mLoadingDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ViewUtils.inject(this);
		// Read once here. changePwd sends nothing while it is null.
		bean = SystemContext.getInstance().getExtUserVo();
		initTopBar();
	}

	private void initTopBar() {
		mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
		mCheckCenter.setText("修改密码");
		mCheckLeft.setOnClickListener(this);
		mCheckRight.setText("提交");
		mCheckRight.setTextColor(getResources().getColor(R.color.red));
		mCheckRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_top_bar_left:
			finish();
			break;
		case R.id.id_top_bar_right:
			// check shows its own toast on failure, so nothing else happens when it returns false.
			boolean b = check();
			if (b) {
				mLoadingDialogFragment = new LoadingDialogFragment();
				mLoadingDialogFragment.setCancelable(false);
				mLoadingDialogFragment.setMsg("正在提交...");
				mLoadingDialogFragment.show(getFragmentManager(), "Loading");

				mChangePwdAsyncTask = new ChangePwdAsyncTask();
				mChangePwdAsyncTask.execute();
			}
			break;

		}

	}

	/**
	 * Both entries are trimmed before comparing, so "abc " and "abc" count as equal.
	 */
	private boolean check() {
		boolean b = false;
		if (TextUtils.isEmpty(mEditPwd.getText().toString().trim())) {
			T.showShort(this, "新密码不能为空");
		} else if (!mEditPwd.getText().toString().trim()
				.equals(mEditRe.getText().toString().trim())) {
			T.showShort(this, "两次输入的密码不一致");
		} else {
			b = true;
		}
		return b;
	}

	private class ChangePwdAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			resultChangePwd = changePwd();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (null != mLoadingDialogFragment) {
				mLoadingDialogFragment.dismiss();
			}

			// A reply that is empty, as changePwd returns when no user is cached, or that begins
			// with "err" only dismisses the dialog.
			if (!TextUtils.isEmpty(resultChangePwd)
					&& !resultChangePwd.startsWith("err")) {
				JSONObject json = JSON.parseObject(resultChangePwd);
				String Msg = json.getString("Message");
				if ("1".equals(json.getString("Code"))) {
					// Clearing the cached user signs the user out before the login screen opens.
					SystemContext.getInstance().setExtUserVo(null);
					Intent intent = new Intent(ChangePasswordActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
					// The Message toast is shown on success and on failure alike.
					T.showShort(ChangePasswordActivity.this, Msg);
			}
		}

	}

	/**
	 * Runs on the worker thread. It returns "" without posting when bean is null, and
	 * onPostExecute then ignores that empty reply.
	 */
	private String changePwd() {
		String resultCh = "";
		Map<String, String> params = new HashMap<String, String>();
		if (bean != null) {
			params.put("UserID", bean.getUserID());
			// The trimmed password is sent, which matches what check compared.
			params.put("Password", mEditPwd.getText().toString().trim());
			resultCh = PostHttp.submitPostData(Interface.UpdatePassword, params);
		}
		return resultCh;
	}

}
