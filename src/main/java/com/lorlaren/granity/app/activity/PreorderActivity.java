/*
 * Lets a stored user reserve a place at a parking lot. onCreate takes the lot's ParkingNo and
 * ParkingName from the starting intent and the user from SystemContext, fills in name and phone,
 * and asks the server for the user's cars so the default one can be preselected. The car can be
 * changed through ChooseCarActivity, whose result comes back by request code, and the time span
 * comes from a fixed picker. Submitting checks the form, shows a loading dialog that cannot be
 * cancelled, and posts the order on a background task; on success it opens PreorderDetailActivity
 * with the returned order number and closes.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.CarListBean;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.fragment.dialog.LoadingDialogFragment;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.lorlaren.granity.app.util.PhoneUtil;
import com.lorlaren.granity.app.util.PostHttp;
import com.lorlaren.granity.app.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreorderActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound by ViewUtils.inject in onCreate, so these fields are null before that call.
	 */
	@ViewInject(R.id.id_act_preorder_item_one)
	private LinearLayout mItemOneParkingLayout;
	@ViewInject(R.id.id_act_preorder_item_one_center)
	private TextView mItemOneParkingName;
	@ViewInject(R.id.id_act_preorder_item_two)
	private LinearLayout mItemTwoLayout;
	@ViewInject(R.id.id_act_preorder_item_two_car_no)
	private TextView mItemTwoCarNo;
	@ViewInject(R.id.id_act_preorder_item_three_name)
	private EditText mItemThreeName;
	@ViewInject(R.id.id_act_preorder_item_three_phone)
	private EditText mItemFourPhone;
	@ViewInject(R.id.id_act_preorder_item_five_layout)
	private LinearLayout mItemFiveTimeLayout;
	@ViewInject(R.id.id_act_preorder_item_five_time)
	private EditText mItemFiveTime;

	@ViewInject(R.id.id_act_preorder_submit_order_btn)
	private Button mSubmitOrderBtn;

	@ViewInject(R.id.id_top_bar_left)
	private CheckBox mCheckLeft;
	@ViewInject(R.id.id_top_bar_center)
	private CheckBox mCheckCenter;

	/**
	 * Raw response of the order post, written on the background thread and read in onPostExecute.
	 */
	private String resultSO = "";
	private String ParkingNo = "";
	private String OrderNo = "";

	private String ParkingName = "";
	/**
	 * Car from the default lookup or from ChooseCarActivity; it is passed back to
	 * ChooseCarActivity with each new pick.
	 */
	private String CarID = "";
	private UserDataInfoBean bean;
	private LoadingDialogFragment mLoadingDialogFragment;
	private SubmitOrderAsyncTask mSubmitOrderAsyncTask;

	/**
	 * Tags the ChooseCarActivity request so onActivityResult handles only its result.
	 */
	public static final int PREORDERACTIVITY_REQUEST_CODE = 17;
	/**
	 * Choices for TimeSpan; the picked string is sent as it is.
	 */
	private String[] items = new String[] { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preorder);
		// Must run after setContentView so the annotated views can be found.
		ViewUtils.inject(this);
		bean = SystemContext.getInstance().getExtUserVo();
		ParkingNo = getIntent().getStringExtra("ParkingNo");
		ParkingName = getIntent().getStringExtra("ParkingName");
		initTopBar();
		init();
		initDefaultCarNo();
	}

	private void initTopBar() {
		mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
		mCheckCenter.setText("预定");
		mCheckLeft.setOnClickListener(this);
	}

	private void init() {
		mSubmitOrderBtn.setOnClickListener(this);
		mItemTwoLayout.setOnClickListener(this);
		mItemFiveTimeLayout.setOnClickListener(this);

		if (!TextUtils.isEmpty(ParkingName))
			mItemOneParkingName.setText(ParkingName);

		if (bean != null) {
			mItemThreeName.setText(bean.getUserRealName());
			mItemFourPhone.setText(bean.getUserName());
		}
	}

	private void initDefaultCarNo() {
		// As in init, without a stored user there is nothing to look up.
		if (bean == null) {
			return;
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("UserID", bean.getUserID());
		OkHttpClientManager.postAsyn(Interface.GetCarList, m,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						// Only a Code "1" response is used; errors and other codes leave the car
						// field as it was.
						JSONObject jobj = JSON.parseObject(response);
						String succ = jobj.getString("Code");
						if ("1".equals(succ)) {
							List<CarListBean> list = JSON.parseArray(
									jobj.getString("Result"),
									CarListBean.class);
							// Takes the first car whose CarIfDefault is "1"; if there is none, no
							// car is preselected.
							for (int i = 0; i < list.size(); i++) {
								if ("1".equals(list.get(i).getCarIfDefault())) {
									mItemTwoCarNo.setText(list.get(i)
											.getCarNo());
									CarID = list.get(i).getCarID();
									break;
								}
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_top_bar_left:
			finish();
			break;
		case R.id.id_act_preorder_item_two:
			Intent intent = new Intent(PreorderActivity.this,
					ChooseCarActivity.class);
			intent.putExtra("Flag", "Preorder");
			intent.putExtra("CarID", CarID);
			startActivityForResult(intent, PREORDERACTIVITY_REQUEST_CODE);
			break;
		case R.id.id_act_preorder_item_five_layout:
			new AlertDialog.Builder(PreorderActivity.this).setTitle("请选择停车时间")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped index, so it picks the matching entry of items.
							mItemFiveTime.setText(items[which]);
						}
					}).create().show();
			break;
		case R.id.id_act_preorder_submit_order_btn:
			boolean valid = checkInfo();
			if (valid) {
				mLoadingDialogFragment = new LoadingDialogFragment();
				mLoadingDialogFragment.setMsg("正在提交...");
				// Cannot be cancelled, so the form stays covered while the order posts;
				// onPostExecute dismisses it.
				mLoadingDialogFragment.setCancelable(false);
				mLoadingDialogFragment.show(getFragmentManager(), "Loading");
				mSubmitOrderAsyncTask = new SubmitOrderAsyncTask();
				mSubmitOrderAsyncTask.execute();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInfo() {
		boolean valid = false;
		// Checks stop at the first failure, each with its own toast; the placeholder car text
		// counts as no car chosen.
		if (TextUtils.isEmpty(mItemTwoCarNo.getText().toString().trim())
				|| mItemTwoCarNo.getText().toString().trim().equals("请选择你的爱车")) {
			T.showShort(this, "请选择一辆您的爱车");
		} else if (TextUtils
				.isEmpty(mItemThreeName.getText().toString().trim())) {
			T.showShort(this, "请输入您的姓名");
		} else if (!PhoneUtil
				.isMobileNo(mItemFourPhone.getText().toString().trim())) {
			T.showShort(this, "请输入正确的手机号");
		} else {
			valid = true;
		}
		return valid;
	}

	private class SubmitOrderAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// submitOrder blocks on the network, so it runs here instead of on the UI thread.
			resultSO = submitOrder();
			return null;
		}

		protected void onPostExecute(Void result) {
			if (mLoadingDialogFragment != null) {
				mLoadingDialogFragment.dismiss();
			}
			// An empty result or one starting with "err" is treated as a failed post, and nothing
			// more is shown.
			if (!resultSO.equals("") && !resultSO.startsWith("err")) {
				JSONObject jobj = JSON.parseObject(resultSO);
				String Msg = jobj.getString("Message");
				String succ = jobj.getString("Code");
				// On Code "1", Result holds the new order number; otherwise Result carries the
				// text shown to the user.
				if ("1".equals(succ)) {
					OrderNo = jobj.getString("Result");
					Intent intent = new Intent(PreorderActivity.this,
							PreorderDetailActivity.class);
					intent.putExtra("OrderNo", OrderNo);
					startActivity(intent);
					// Finishing removes the form, so going back from the detail screen skips it.
					finish();
					T.showShort(PreorderActivity.this, Msg);
				} else {
					String Re = jobj.getString("Result");
					T.showShort(PreorderActivity.this, Re);

				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the order form from the fields' current text; TimeSpan is sent even when empty, since
	 * checkInfo does not look at it.
	 */
	private String submitOrder() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("UserID", bean.getUserID());
		m.put("CarNo", mItemTwoCarNo.getText().toString().trim());
		m.put("ParkingNo", ParkingNo);
		m.put("TimeSpan", mItemFiveTime.getText().toString().trim());
		m.put("UserName", mItemThreeName.getText().toString().trim());
		m.put("Tel", mItemFourPhone.getText().toString().trim());

		return PostHttp.submitPostData(Interface.ToOrder, m);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data from the car picker is used; resultCode is not checked.
		if (requestCode == PREORDERACTIVITY_REQUEST_CODE && data != null) {
			// The chosen car number arrives under the ParkingName extra; CarID is replaced even
			// when that text is empty.
			String CarNo = data.getStringExtra("ParkingName");
			CarID = data.getStringExtra("CarID");
			if (!TextUtils.isEmpty(CarNo))
				mItemTwoCarNo.setText(CarNo);
		}
	}

}
