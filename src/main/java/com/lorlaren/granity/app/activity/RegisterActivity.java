/*
 * Registers a user by mobile number and password. A tap on the register button first runs
 * checkRegInfo. Only when that check passes is a non-cancelable loading dialog shown and
 * RegisterAsyncTask started. The task posts the trimmed fields and dismisses the dialog. It then
 * toasts the server's Result text, closes the screen on Code "1", and shows a network error toast
 * when the request failed.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.fragment.dialog.LoadingDialogFragment;
import com.lorlaren.granity.app.util.PhoneUtil;
import com.lorlaren.granity.app.util.PostHttp;
import com.lorlaren.granity.app.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.id_act_register_username)
	private EditText mEditUserName;

	@ViewInject(R.id.id_act_register_password)
	private EditText mEditPwd;

	@ViewInject(R.id.id_act_register_pwd_re)
	private EditText mEditPwdRe;

	@ViewInject(R.id.id_act_register_register_btn)
	private Button mBtnReg;

	@ViewInject(R.id.id_top_bar_left)
	private CheckBox mCheckLeft;

	@ViewInject(R.id.id_top_bar_center)
	private CheckBox mCheckCenter;
	private RegisterAsyncTask mRegisterAsyncTask;
	/**
	 * Starts empty and is overwritten with the server reply in the background task, then read in
	 * onPostExecute on the main thread.
	 */
	private String resultRegister = "";
	/**
	 * Kept in a field so RegisterAsyncTask can dismiss it once the request ends.
	 */
	private LoadingDialogFragment mLoadingDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		initTopBar();
		init();
	}

	private void initTopBar() {
		this.mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
		this.mCheckCenter.setText("注册");
		this.mCheckLeft.setOnClickListener(this);
		this.mCheckLeft.setTextColor(this.getResources().getColor(R.color.white));
	}

	private void init() {
		this.mBtnReg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_top_bar_left:
			this.finish();
			break;
		case R.id.id_act_register_register_btn:
			boolean b = checkRegInfo();
			if (b) {
				mLoadingDialogFragment = new LoadingDialogFragment();
				// Not cancelable, so the user can't tap register again while a request is pending.
				mLoadingDialogFragment.setCancelable(false);
				mLoadingDialogFragment.show(getFragmentManager(), "Loading");
				mRegisterAsyncTask = new RegisterAsyncTask();
				mRegisterAsyncTask.execute();
			}
			break;

		}
	}

	/**
	 * 检查输入框的内容是否合法
	 */
	private boolean checkRegInfo() {

		boolean flag = false;
		// The phone check comes first; a bad number is reported and the passwords are not
		// compared.
		boolean isMobileNo = PhoneUtil.isMobileNo(mEditUserName.getText().toString().trim());
		if (!isMobileNo) {
			T.showShort(this, "请输入合法的手机号");
		} else if (!mEditPwd.getText().toString().trim().equals(mEditPwdRe.getText().toString().trim())) {
			T.showShort(this, "两次输入的密码不一致");
		} else {
			flag = true;
		}
		return flag;
	}

	private class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			resultRegister = registerUser();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mLoadingDialogFragment != null) {
				mLoadingDialogFragment.dismiss();
			}
			// An empty reply or one starting with "err" means the request failed.
			if (!resultRegister.equals("") && !resultRegister.startsWith("err")) {
				JSONObject json = JSON.parseObject(resultRegister);
				// Both branches toast the server's Result; only Code "1" also closes the screen.
				if ("1".equals(json.getString("Code"))) {
					String Result = json.getString("Result");
					Toast.makeText(RegisterActivity.this, Result, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					String Result = json.getString("Result");
					Toast.makeText(RegisterActivity.this, Result, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String registerUser() {
		Map<String, String> params = new HashMap<String, String>();
		// The trimmed phone number is sent as UserName, matching what checkRegInfo validated.
		params.put("UserName", mEditUserName.getText().toString().trim());
		params.put("UserPassword", mEditPwd.getText().toString().trim());
		return PostHttp.submitPostData(Interface.Register, params);
	}
}
