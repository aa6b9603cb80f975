/*
 * Lets the signed-in user edit their profile. onCreate fills the fields from the user cached in
 * SystemContext. Tapping Save checks the sex field, shows a loading dialog that can't be cancelled
 * and runs ChangeInfoAsyncTask. Its background step posts the user ID, name, sex and address to
 * the update endpoint and keeps the raw reply in resultChange. Back on the UI thread the reply is
 * parsed, and a success code replaces the cached user with the first returned record and finishes
 * with an isInfoChanged result.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.List;
import java.util.Map;

public class ChangeInfoActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.id_act_change_info_name)
	private EditText mTxtName;
	@ViewInject(R.id.id_act_change_info_sex)
	private EditText mTxtSex;
	@ViewInject(R.id.id_act_change_info_phone)
	private EditText mTxtPhone;
	@ViewInject(R.id.id_act_change_info_address)
	private EditText mTxtAddress;

	/** 顶部bar **/
	@ViewInject(R.id.id_top_bar_left)
	private CheckBox mCheckLeft;
	@ViewInject(R.id.id_top_bar_center)
	private CheckBox mCheckCenter;
	@ViewInject(R.id.id_top_bar_right)
	private CheckBox mCheckRight;

	/**
	 * This snapshot of the cached user is taken once in onCreate. It supplies both the starting
	 * field values and the UserID sent on save.
	 */
	private UserDataInfoBean bean;
	/**
	 * Written by doInBackground and read in onPostExecute after it returns.
	 */
	private String resultChange = "";

	private List<UserDataInfoBean> mList;

	private ChangeInfoAsyncTask mChangeInfoAsyncTask;
	private LoadingDialogFragment mLoadingDialogFragment;
	
	/**
	 * These are the choices offered by sex(). checkInfo accepts only these two values or an empty
	 * field.
	 */
	private String[] items={"男","女"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		ViewUtils.inject(this);
		// This may be null when nobody is signed in; init then leaves the fields blank and
		// checkInfo refuses to save.
		bean = SystemContext.getInstance().getExtUserVo();

		initTopBar();
		init();
	}

	private void initTopBar() {
		mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
		mCheckCenter.setText("修改资料");
		mCheckLeft.setOnClickListener(this);
		mCheckLeft.setTextColor(getResources().getColor(R.color.white));
		mCheckRight.setText("保存");
		mCheckRight.setOnClickListener(this);
		mCheckRight.setTextColor(getResources().getColor(R.color.red));
	}

	private void init() {
		if (bean != null) {
			String name = bean.getUserRealName();
			String sex = bean.getUserSex();
			// The phone field is filled from the user name. It is shown but is not among the
			// values changeInfo sends.
			String phone = bean.getUserName();
			String address = bean.getUserAddress();
			if (!TextUtils.isEmpty(name)) {
				mTxtName.setText(name);
			}
			if (!TextUtils.isEmpty(sex)) {
				mTxtSex.setText(sex);
			}
			if (!TextUtils.isEmpty(phone)) {
				mTxtPhone.setText(phone);
			}
			if (!TextUtils.isEmpty(address)) {
				mTxtAddress.setText(address);
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_top_bar_left:
			finish();
			break;
		case R.id.id_top_bar_right:
			boolean b = checkInfo();
			if (b) {
				mLoadingDialogFragment = new LoadingDialogFragment();
				mLoadingDialogFragment.setCancelable(false);
				mLoadingDialogFragment.setMsg("提交中...");
				mLoadingDialogFragment.show(getFragmentManager(), "Loading");

				mChangeInfoAsyncTask = new ChangeInfoAsyncTask();
				mChangeInfoAsyncTask.execute();
			}
			break;

		}

	}

	private boolean checkInfo() {

		boolean b = true;
		
		// Without a cached user there is no UserID to save under, so no request is sent.
		if (bean == null) {
			T.showShort(this, "请先登录");
			return false;
		}
		// The field is compared after trimming, so " 男 " passes and an empty field is let through.
		if(mTxtSex.getText().toString().trim().equals("男")||mTxtSex.getText().toString().trim().equals("女")||mTxtSex.getText().toString().trim().equals("")){
			 b=true;
		}else{
			T.showShort(this, "请输入合法的性别");
			b=false;
		}

		return b;
	}

	private class ChangeInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			resultChange = changeInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (null != mLoadingDialogFragment) {
				mLoadingDialogFragment.dismiss();
			}

			System.out.println("resultCh-->" + resultChange);
			// An empty reply, or one starting with "err", is dropped with no message beyond the
			// dismissed dialog.
			if (!TextUtils.isEmpty(resultChange)
					&& !resultChange.startsWith("err")) {
				JSONObject json = JSON.parseObject(resultChange);
				String Msg = json.getString("Message");
				if ("1".equals(json.getString("Code"))) {
					mList = JSON.parseArray(json.getString("Result"),
							UserDataInfoBean.class);
					// Only a non-empty result list with a non-null first record updates the cache
					// and closes the screen; otherwise the screen stays open.
					if (mList != null && !mList.isEmpty() && mList.get(0) != null) {
						SystemContext.getInstance().setExtUserVo(mList.get(0));
						Intent intent = new Intent();
						intent.putExtra("isInfoChanged", true);
						// The result code is MyInfoActivity's request constant, and the extra
						// flags that the data changed.
						setResult(MyInfoActivity.MY_INFO_REQUEST, intent);
						finish();
					}
				} 
					// The server's Message is toasted whatever the Code, including after a
					// successful finish.
					T.showShort(ChangeInfoActivity.this, Msg);
				
			}
		}

	}

	/**
	 * Runs on the AsyncTask's worker thread and relies on checkInfo having confirmed that bean is
	 * non-null.
	 */
	private String changeInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", bean.getUserID());
		params.put("UserRealName", mTxtName.getText().toString().trim());
		params.put("UserSex", mTxtSex.getText().toString().trim());
		params.put("UserAddress", mTxtAddress.getText().toString().trim());
		return PostHttp.submitPostData(Interface.UpdateUserInfo, params);
	}

	public void sex(View view){
		AlertDialog.Builder builder=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择您的性别");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int which) {
				
				// which is the index of the tapped row, so 0 writes items[0] and 1 writes
				// items[1].
				mTxtSex.setText(items[which]);
			}
		});
		builder.create().show();
	}
}
