/*
 * Lists the user's parking orders, each row showing the parking name and time plus buttons chosen
 * by order status: "1" shows cancel and success, "2" already-in, "3" finished and "0" canceled,
 * while any other status shows none. A cancel tap starts a CancelAsyncTask, which posts the stored
 * user ID and the order number off the main thread through cancelOrder. Back on the main thread
 * the JSON reply is parsed. On Code "1" the order's status becomes "0" and notifyDataSetChanged
 * redraws it with only the canceled button, and the reply's Message is toasted whatever the code.
 */
package com.lorlaren.granity.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.GetOrderListBean;
import com.lorlaren.granity.app.util.PostHttp;
import com.lorlaren.granity.app.util.SPUtils;
import com.lorlaren.granity.app.util.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	/**
	 * Must not be null: getCount and getView read it without a check.
	 */
	private List<GetOrderListBean> mDatas;
	
	private Context context;
	
	private Handler mHandler;
	
	public MyOrderListAdapter(Context context, List<GetOrderListBean> mDatas, Handler h) {
		super();
		this.context = context;
		this.mDatas = mDatas;
		this.mHandler = h;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		final GetOrderListBean bean = mDatas.get(position);
		
		// Must be non-null, since each branch below calls equals on it.
		final String status = bean.getOrderStatus();
		System.out.println("status----------->"+status);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.item_for_act_my_order_list, null);
			holder.mTxtParkingName = (TextView) convertView.findViewById(R.id.id_item_for_act_my_order_parkingname);
			holder.mTxtParkingTime = (TextView) convertView.findViewById(R.id.id_item_for_act_my_order_parkingtime);
			holder.mBtnCancel = (Button) convertView.findViewById(R.id.id_item_for_act_my_order_cancel_btn);
			holder.mBtnAlreadyIn = (Button) convertView.findViewById(R.id.id_item_for_act_my_order_already_in);//进入车场
			holder.mBtnSuccess = (Button) convertView.findViewById(R.id.id_item_for_act_my_order_success_btn);
			holder.mBtnCanceled = (Button) convertView.findViewById(R.id.id_item_for_act_my_order_canceled_btn);//已作废
			holder.mBtnFinished = (Button) convertView.findViewById(R.id.id_item_for_act_my_order_finished_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each status block sets both visible and gone, so a recycled row never keeps a button
		// from the order it showed before.
		if(status.equals("1")) {
			holder.mBtnCancel.setVisibility(View.VISIBLE);
			// Set on every bind of a status "1" row so the listener carries this row's current
			// position.
			holder.mBtnCancel.setOnClickListener(new CancelBtnListener(position));
			holder.mBtnSuccess.setVisibility(View.VISIBLE);
		} else {
			holder.mBtnCancel.setVisibility(View.GONE);
			holder.mBtnSuccess.setVisibility(View.GONE);
		}
		
		if(status.equals("2")) {
			holder.mBtnAlreadyIn.setVisibility(View.VISIBLE);
		} else {
			holder.mBtnAlreadyIn.setVisibility(View.GONE);
		}
		
		if(status.equals("3")) {
			holder.mBtnFinished.setVisibility(View.VISIBLE);
		} else {
			holder.mBtnFinished.setVisibility(View.GONE);
		}
		
		if(status.equals("0")) {
			holder.mBtnCanceled.setVisibility(View.VISIBLE);
		} else {
			holder.mBtnCanceled.setVisibility(View.GONE);
		}
		
		holder.mTxtParkingName.setText(bean.getParkingName());//停车场名称
		holder.mTxtParkingTime.setText(bean.getOrderAddtime());//停车时间
		
		return convertView;
	}

	/**
	 * Holds the position captured at bind time; the task looks up the order at that index when it
	 * runs.
	 */
	private class CancelBtnListener implements View.OnClickListener {
		int position;
		public CancelBtnListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			//取消订单
			CancelAsyncTask asyncTask = new CancelAsyncTask(position);
			asyncTask.execute();	
		}
		
	}
	
	static class ViewHolder {
		TextView mTxtParkingName;
		TextView mTxtParkingTime;
		Button mBtnCancel;
		Button mBtnAlreadyIn;
		Button mBtnSuccess;
		Button mBtnCanceled;
		Button mBtnFinished;
	}
	
	private String cancelOrder(int pos) {
		Map<String, String> params = new HashMap<String, String>();
		// Falls back to an empty user ID when no "uid" has been stored.
		params.put("UserID", (String)SPUtils.get(context, "uid", ""));
		params.put("OrderNo", mDatas.get(pos).getOrderNo());
		// Returns the raw reply; its only caller here is doInBackground, so the post runs off the
		// main thread.
		return PostHttp.submitPostData(Interface.CancelOrder, params);
	}

	
	private class CancelAsyncTask extends AsyncTask<Void, Void, Void> {

		int pos;
		/**
		 * Written in doInBackground and read in onPostExecute. Each task keeps its own reply, so two
		 * quick cancels cannot read each other's; an empty reply means nothing to parse or show.
		 */
		String resultCancel;
		public CancelAsyncTask(int pos) {
			this.pos = pos;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			resultCancel = cancelOrder(pos);
			
			return null;
		}

		
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(resultCancel)) {
				JSONObject json = JSON.parseObject(resultCancel);
				String Code = json.getString("Code");
				String Msg = json.getString("Message");
				// Only Code "1" changes the list: setting status "0" makes getView swap this row's
				// cancel and success buttons for the canceled one. Other codes leave the row as it
				// is but still show Message.
				if("1".equals(Code)) {
					mDatas.get(pos).setOrderStatus("0");
					notifyDataSetChanged();
				}
				T.showShort(context, Msg);
			}
		}
	}

}
