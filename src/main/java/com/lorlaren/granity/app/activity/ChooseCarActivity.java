/*
 * Lists the signed-in user's cars in a pull-to-refresh list. When opened with Flag "Preorder", it
 * returns the chosen car to the booking screen on finish. Pulling down, pulling up while more data
 * is expected, and the automatic refresh in onCreate all go through searchHomeList, which posts
 * the user ID to the car list endpoint and replaces listData with the parsed cars. The
 * isGetHomeListData flag lets only one request run at a time, and refreshComplete ends the spinner
 * and restores both pull directions after each request.
 */
package com.lorlaren.granity.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.adapter.ChooseCarAdapter;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.CarListBean;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.DateUtil;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCarActivity extends Activity {
	private ImageView ic_back;
	private TextView titleBarName;

	/**
	 * These are static, so the list and adapter outlive this activity instance and are shared by
	 * anything reading ChooseCarActivity.listData or adapter.
	 */
	public static List<Object> listData = new ArrayList<Object>();
	public static ChooseCarAdapter adapter;

	private PullToRefreshListView refreshListView;
	private String UserID;
	private Context context;
	/**
	 * Cleared after a failed request. While it is false, a pull-up only runs GetDataTask to close
	 * the footer spinner.
	 */
	private boolean hasMoreData = true;
	/**
	 * Set while a request is in flight. searchHomeList returns without doing anything while it is
	 * true.
	 */
	private boolean isGetHomeListData = false;
	private String CarID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecar);

		context = ChooseCarActivity.this;
		SystemContext.getInstance().init(context);

		// initView must run first because it sets UserID, which the check below and searchHomeList
		// depend on. autoRefresh also needs the list view from initListView.
		initView();
		initEven();
		initListView();
		if (!TextUtils.isEmpty(UserID)) {
			autoRefresh();

		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		titleBarName.setText("我的车辆");

		UserDataInfoBean userDataInfoBean = SystemContext.getInstance()
				.getExtUserVo();
		if (userDataInfoBean != null) {
			UserID = userDataInfoBean.getUserID();
		}
	}

	public void initEven() {
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void initListView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.car_maneger_listview);

		// 设置下拉刷新和上拉加载
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout headerLabels = refreshListView.getLoadingLayoutProxy(
				true, false);
		ILoadingLayout footerLabels = refreshListView.getLoadingLayoutProxy(
				false, true);
		headerLabels.setLastUpdatedLabel(DateUtil.getFormatRefreshDate());

		footerLabels.setPullLabel("加载更多");
		footerLabels.setRefreshingLabel("加载中...");
		footerLabels.setReleaseLabel("松开后加载");

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(
										DateUtil.getFormatRefreshDate());
						searchHomeList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (hasMoreData) {
							searchHomeList(false);
						} else {
							new GetDataTask().execute();
						}
					}
				});
		// The incoming CarID is handed to the adapter, and finish keeps it if reading the selected
		// car fails.
		CarID = getIntent().getStringExtra("CarID");
		adapter = new ChooseCarAdapter(context, listData,
				refreshListView.getRefreshableView(), CarID);
		refreshListView.setAdapter(adapter);
	}

	/**
	 * 查询车辆列表
	 * 
	 * @param isClear 请求失败时是否清空列表
	 */
	public void searchHomeList(final boolean isClear) {

		if (!isGetHomeListData) {
			isGetHomeListData = true;

			if (!TextUtils.isEmpty(UserID)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserID", UserID);
				// The whole list is fetched each time, so a pull-up reloads the same list rather
				// than a next page. On success the list is replaced whatever isClear is.
				OkHttpClientManager.postAsyn(Interface.GetCarList, params,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								isGetHomeListData = false;
								// After a failure, pull-up stops requesting until autoRefresh sets
								// hasMoreData back to true.
								hasMoreData = false;
								refreshComplete();

								if (isClear) {
									listData.clear();
									addNullData();
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onResponse(String response) {
								isGetHomeListData = false;
								refreshComplete();

								JSONObject json = JSON.parseObject(response);
								String Code = json.getString("Code");// 状态码
								if ("1".equals(Code)) {

									List<CarListBean> list = JSON
											.parseArray(
													json.getString("Result"),
													CarListBean.class);
									listData.clear();
									listData.addAll(list);
									addNullData();
									adapter.notifyDataSetChanged();
								} else {

									// Any code other than "1" toasts Message followed by Result
									// and leaves listData as it was.
									Toast.makeText(
											context,
											json.getString("Message")
													+ json.getString("Result"),
											Toast.LENGTH_SHORT).show();
								}

							}
						});
			} else {
				// With no user ID, no request is made; the flag is released and the spinner closed
				// at once.
				isGetHomeListData = false;
				refreshComplete();
			}
		}
	}

	private void addNullData() {
	}

	public void autoRefresh() {
		if (null != refreshListView) {
			hasMoreData = true;
			// Pull-from-start mode shows the header spinner; setRefreshing runs no listener, so the
			// clearing load of onPullDownToRefresh starts here. refreshComplete restores BOTH.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshListView.setRefreshing(true);
			searchHomeList(true);
		}
	}

	private void refreshComplete() {
		if (null != refreshListView) {
			refreshListView.onRefreshComplete();
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * Waits one second off the UI thread and then closes the pull-up spinner. A pull with no more
	 * data therefore shows briefly and ends without a request.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			refreshComplete();
			super.onPostExecute(null);
		}

	}

	@Override
	public void finish() {
		// Only the booking flow gets a result; otherwise this behaves like a plain finish.
		if ("Preorder".equals(getIntent().getStringExtra("Flag"))) {
			Intent intent = new Intent();
			String CarNo = null;
			 int pos=0;
			// Any failure here, such as an empty list, leaves CarNo null and CarID as passed in.
			try {
				// The position comes from the adapter's getPosition; for example, a position of 2
				// reads the CarNo and CarID of the third entry.
				pos= adapter.getPosition();
				CarNo = ((CarListBean) listData.get(pos)).getCarNo();
				CarID = ((CarListBean) listData.get(pos)).getCarID();
			} catch (Exception e) {
			}
			intent.putExtra("ParkingName", CarNo);
			intent.putExtra("CarID", CarID);
			
			// The result code is the booking form's request code either way. Without a car number
			// the caller gets no data Intent.
			if (!TextUtils.isEmpty(CarNo)) {
				setResult(PreorderActivity.PREORDERACTIVITY_REQUEST_CODE, intent);
			} else {
				setResult(PreorderActivity.PREORDERACTIVITY_REQUEST_CODE, null);
			}
		}
		super.finish();
	}

}
