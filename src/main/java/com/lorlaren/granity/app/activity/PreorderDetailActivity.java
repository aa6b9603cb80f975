/*
 * Shows one reservation order, fetched by the order number passed in the intent, and lets the user
 * cancel it, open a map to its parking lot, or go to the home screen. onCreate injects the views,
 * reads the signed-in user and the order number, wires the top bar and starts
 * GetPreOrderInfoAsyncTask. When that task finishes with Code "1", the parsed list goes into mInfo
 * and initUI fills the views from it. The map actions stay inert until mInfo holds an entry. The
 * cancel button runs CancelPreOrderInfoAsyncTask behind a loading dialog that only its completion
 * dismisses.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.GetOrderInfoBean;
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

/**
 * 预定订单详情界面
 */
public class PreorderDetailActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.id_act_pre_order_detail_item_one_cancel)
	private Button mItemOneCancelBtn;

	@ViewInject(R.id.id_act_preorder_item_two_two_car_no)
	private TextView mItemTwoCarNo;

	@ViewInject(R.id.id_act_preorder_item_two_parking_name)
	private TextView mItemTwoParkingName;
	/**
	 * Created anew on each cancel tap; the non-cancelable dialog shown first blocks further taps
	 * until the task's onPostExecute dismisses it.
	 */
	private CancelPreOrderInfoAsyncTask mCancelPreOrderInfoAsyncTask;

	@ViewInject(R.id.id_act_preorder_detail_item_one_order_no)
	private TextView mItemOneOrderNo;

	@ViewInject(R.id.id_act_preorder_detail_item_three_already_time)
	private TextView mItemFourAlreadyTime;

	@ViewInject(R.id.id_act_preorder_detail_item_three_time)
	private TextView mItemThreeTime;

	private GetPreOrderInfoAsyncTask mGetPreOrderInfoAsyncTask;

	@ViewInject(R.id.id_act_preorder_detail_item_five_fee)
	private TextView mItemFiveFee;

	@ViewInject(R.id.id_top_bar_left)
	private CheckBox mCheckLeft;

	@ViewInject(R.id.id_top_bar_right)
	private CheckBox mCheckRight;

	@ViewInject(R.id.id_top_bar_center)
	private CheckBox mCheckCenter;

	@ViewInject(R.id.id_act_preorder_detail_sure_btn)
	private Button mBtnSure;
	/**
	 * The loading dialog for cancelling, kept in a field so that CancelPreOrderInfoAsyncTask can
	 * dismiss it when the request ends.
	 */
	private LoadingDialogFragment mLoadingDialogFragmentC;
	/**
	 * The order number read from the intent extra "OrderNo" in onCreate, and sent by both the
	 * fetch request and the cancel request.
	 */
	private String OrderNo = "";

	/**
	 * The parsed "Result" array of the detail response; it stays null until a reply with Code "1"
	 * arrives.
	 */
	private List<GetOrderInfoBean> mInfo;
	/**
	 * The raw detail reply, written by the background task and read in its onPostExecute on the
	 * main thread.
	 */
	private String resultPreInfo = "";
	private String resultCancel;
	/**
	 * The signed-in user from SystemContext, whose UserID cancelPreOrderInfo sends with the order
	 * number.
	 */
	private UserDataInfoBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preorder_detail);
		// Injection must run before initTopBar and init, because both use the annotated view
		// fields.
		ViewUtils.inject(this);
		bean = SystemContext.getInstance().getExtUserVo();
		this.OrderNo = this.getIntent().getStringExtra("OrderNo");
		initTopBar();
		init();
	}

	private void initTopBar() {
		this.mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
		this.mCheckCenter.setText("预定详情");
		this.mCheckLeft.setOnClickListener(this);
		this.mCheckRight.setText("导航");
		this.mCheckRight.setOnClickListener(this);
		this.mCheckRight.setTextColor(this.getResources().getColor(R.color.red));
	}

	private void init() {
		this.mItemOneCancelBtn.setOnClickListener(this);
		mGetPreOrderInfoAsyncTask = new GetPreOrderInfoAsyncTask();
		// The fetch starts as soon as the screen is built, so the views keep their layout defaults
		// until a successful reply arrives.
		mGetPreOrderInfoAsyncTask.execute();
		this.mBtnSure.setOnClickListener(this);
		this.mItemTwoParkingName.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_act_pre_order_detail_item_one_cancel:
			this.mLoadingDialogFragmentC = new LoadingDialogFragment();
			mLoadingDialogFragmentC.setMsg("正在取消...");
			mLoadingDialogFragmentC.setCancelable(false);
			mLoadingDialogFragmentC.show(getFragmentManager(), "Loading");
			mCancelPreOrderInfoAsyncTask = new CancelPreOrderInfoAsyncTask();
			mCancelPreOrderInfoAsyncTask.execute();
			break;
		case R.id.id_top_bar_left:
			this.finish();
			break;
		case R.id.id_top_bar_right:
			// mInfo is only assigned after a successful detail response, and the first entry is
			// used; until then there is no lot to guide to.
			if (this.mInfo == null || this.mInfo.isEmpty()) {
				break;
			}
			Intent intent = new Intent(PreorderDetailActivity.this, MyMapActivity.class);
			intent.putExtra("ParkingName", this.mInfo.get(0).getParkingName());
			this.startActivity(intent);
			break;
		// Tapping the parking name acts the same as the top-bar navigation button.
		case R.id.id_act_preorder_item_two_parking_name:
			if (this.mInfo == null || this.mInfo.isEmpty()) {
				break;
			}
			Intent intent1 = new Intent(PreorderDetailActivity.this, MyMapActivity.class);
			intent1.putExtra("ParkingName", this.mInfo.get(0).getParkingName());
			this.startActivity(intent1);
			break;
		case R.id.id_act_preorder_detail_sure_btn:
			// HomeActivity is started without finishing this screen.
			Intent inten = new Intent(PreorderDetailActivity.this, HomeActivity.class);
			this.startActivity(inten);
			break;
		}
	}

	private class GetPreOrderInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			resultPreInfo = getPreOrderInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any other Code leaves the views unchanged and shows no message.
			if (!TextUtils.isEmpty(resultPreInfo) && !resultPreInfo.startsWith("err")) {
				JSONObject json = JSON.parseObject(resultPreInfo);
				if ("1".equals(json.getString("Code"))) {
					mInfo = JSON.parseArray(json.getString("Result"), GetOrderInfoBean.class);
					initUI();
				}
			}
		}
	}

	private String getPreOrderInfo() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("OrderNo", OrderNo);
		return PostHttp.submitPostData(Interface.GetOrderInfo, params);
	}

	private void initUI() {

		// A reply holding zero or several orders fills nothing, so the screen keeps its layout
		// defaults.
		if (this.mInfo != null && this.mInfo.size() == 1) {
			// Only status "1" offers cancelling; every other status hides the button.
			if (this.mInfo.get(0).getOrderStatus().equals("1")) {
				// 待停车
				this.mItemOneCancelBtn.setVisibility(View.VISIBLE);
			} else {
				this.mItemOneCancelBtn.setVisibility(View.GONE);
			}
			this.mItemOneOrderNo.setText(this.mInfo.get(0).getOrderNo());
			this.mItemTwoParkingName.setText(this.mInfo.get(0).getParkingName());
			this.mItemTwoCarNo.setText(this.mInfo.get(0).getOrderCarNo());
			// Statuses map to 3 done, 0 cancelled, 2 entered and 1 waiting; any other value leaves
			// the time text as the layout set it.
			if (this.mInfo.get(0).getOrderStatus().equals("3")) {
				// 已完成
				this.mItemThreeTime.setText("已完成");
			} else if (this.mInfo.get(0).getOrderStatus().equals("0")) {
				// 已取消
				this.mItemThreeTime.setText("已取消");
			} else if (this.mInfo.get(0).getOrderStatus().equals("2")) {
				// 已停车
				this.mItemThreeTime.setText("已入场");
			} else if (this.mInfo.get(0).getOrderStatus().equals("1")) {
				String finalTime = this.mInfo.get(0).getOrderFinalTime();
				// For status "1" the order's final time is placed inside the arrival prompt text.
				this.mItemThreeTime.setText("请于" + finalTime + "内到达");
			}
			this.mItemFourAlreadyTime.setText(this.mInfo.get(0).getOrderTimeSpan());
			// The amount is shown as returned, behind a ￥ sign.
			this.mItemFiveFee.setText("￥" + this.mInfo.get(0).getOrderMoney());
		}

	}

	private class CancelPreOrderInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			resultCancel = cancelPreOrderInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the reply is checked, so it closes on failure too.
			if (mLoadingDialogFragmentC != null) {
				mLoadingDialogFragmentC.dismiss();
			}
			if (!TextUtils.isEmpty(resultCancel) && !resultCancel.startsWith("err")) {
				JSONObject json = JSON.parseObject(resultCancel);
				String Msg = json.getString("Message");
				// On Code "1" the screen closes; either way the server's Message is toasted, since
				// the toast follows the branch. A failed request shows no toast.
				if ("1".equals(json.getString("Code"))) {
					finish();
				}
				T.showShort(PreorderDetailActivity.this, Msg);
			}
		}
	}

	private String cancelPreOrderInfo() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", bean.getUserID());
		params.put("OrderNo", OrderNo);
		return PostHttp.submitPostData(Interface.CancelOrder, params);
	}
}
