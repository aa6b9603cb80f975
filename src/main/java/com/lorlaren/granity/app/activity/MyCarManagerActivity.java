/*
 * Shows the signed-in user's cars in a pull-to-refresh list and lets the user add a car, delete
 * the selected car, or make it the default. initView reads the user ID once from SystemContext.
 * Every request posts that ID through OkHttpClientManager, and an empty ID stops work before any
 * request is sent. Loading goes through searchHomeList, which refills the static listData held by
 * the static adapter. A successful delete or set-default leads back into a fresh load. Other code
 * can call setChange so that the next onResume reloads the list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.adapter.MyCarListAdapter;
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

public class MyCarManagerActivity extends Activity implements View.OnClickListener {

	private Context context;
	/**
	 * TitleBar相关组件
	 */
	private ImageView ic_back, addCar;
	private Button deleteCar,setDefalut;
	private TextView titleBarName;
	/**
	 * Both are static, so they can be reached without an instance. searchHomeList clears and
	 * refills this same list object rather than replacing it, so the adapter's reference stays
	 * valid.
	 */
	public static List<Object> listData = new ArrayList<Object>();
	public static MyCarListAdapter adapter;
	private PullToRefreshListView refreshListView;// 下拉刷新控件
	/**
	 * Cleared only when a load fails and set again only by autoRefresh. While it is false, pull-up
	 * sends no request.
	 */
	private boolean hasMoreData = true;// 是否有更多数据
	/**
	 * In-flight guard that allows one list request at a time. It is cleared in both callbacks and
	 * on the empty-user early return, otherwise every later load would be blocked.
	 */
	private boolean isGetHomeListData = false;// 是否正在获取列表数据

	/**
	 * 数据信息
	 */
	private String UserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_maneger);
		context = this;
		initView();
		initEven();
		initListView();
		// initView has already filled UserID; with no signed-in user, no first load is started.
		if(!TextUtils.isEmpty(UserID))
		autoRefresh();
	}

	@SuppressLint("NewApi") private void initView() {
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		addCar = (ImageView) findViewById(R.id.top_right);
		deleteCar=(Button) findViewById(R.id.delete_selected_item);
		setDefalut=(Button) findViewById(R.id.set_default);
		titleBarName.setText("我的车辆");
		// setBackground needs API 16; the annotation on initView silences the lint check for it.
		addCar.setBackground(getResources().getDrawable(R.drawable.addcar1));
		UserDataInfoBean userDataInfoBean = SystemContext.getInstance().getExtUserVo();
		if(userDataInfoBean!=null){
		UserID=userDataInfoBean.getUserID();
		}
	}
	public void initEven() {
		ic_back.setOnClickListener(this);
		addCar.setOnClickListener(this);
		deleteCar.setOnClickListener(this);
		setDefalut.setOnClickListener(this);
	}

	private void initListView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.car_maneger_listview);
		// 设置PullToRefreshListView上提加载时的加载提示
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
				true, false);
		ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false,
				true);
		startLabels.setLastUpdatedLabel(DateUtil.getFormatRefreshDate());
		endLabels.setPullLabel("加载更多");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("加载中...");// 刷新时
		endLabels.setReleaseLabel("松开后加载");// 下来达到一定距离时，显示的提示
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
						// With no request to end the animation, GetDataTask waits one second and
						// then calls refreshComplete.
						if (hasMoreData) {
							searchHomeList(false);
						} else {
							new GetDataTask().execute();
						}
					}

				});
		// The adapter gets the inner ListView as well as the shared list.
		adapter = new MyCarListAdapter(context, listData, refreshListView
				.getRefreshableView());
		refreshListView.setAdapter(adapter);
	}
	/**
	 * 获取车辆列表
	 * 
	 * @param isClear 请求失败时是否清空列表
	 */
	public void searchHomeList(final boolean isClear) {

		if (isGetHomeListData) {
			return;
		}
		isGetHomeListData = true;
		// The guard is released and the spinner stopped here too. Without that, a missing user
		// would leave the indicator spinning and lock out later loads.
		if(TextUtils.isEmpty(UserID)){
			isGetHomeListData = false;
			refreshComplete();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		OkHttpClientManager.postAsyn(Interface.GetCarList, params,
				new  OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						isGetHomeListData = false;
						hasMoreData = false;
						refreshComplete();
						// Only a pull-down or auto refresh empties the list on failure. A pull-up
						// failure keeps the rows already shown.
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
						String Code = json.getString("Code");
						// Code "1" means success, and Result holds a JSON array of cars that
						// replaces the list contents. Any other code shows Message followed by
						// Result in a toast and keeps the old rows.
						if("1".equals(Code)){
							List<CarListBean> list = JSON.parseArray(json.getString("Result"), CarListBean.class);
							listData.clear();
							listData.addAll(list);
							addNullData();
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(context, json.getString("Message") + json.getString("Result"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void addNullData() {
		listData.size();
	}

	/**
	 * 下拉刷新task（实际上是等待1秒，然后隐藏刷新提示条）
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Sleeping off the UI thread delays refreshComplete by about a second. An
				// interruption just ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			refreshComplete();
			super.onPostExecute(null);
		}
	}

	/**
	 * 自动刷新
	 */
	public void autoRefresh() {
		// refreshListView is only set in initListView, so a call before that does nothing.
		if (refreshListView != null) {
			hasMoreData = true;
			// Limits the mode to pull-from-start while refreshing; refreshComplete restores BOTH
			// afterwards. setRefreshing runs no listener, so the load starts here.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshListView.setRefreshing(true);
			searchHomeList(true);
		}
	}

	/**
	 * 取消刷新
	 */
	private void refreshComplete() {
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 刷新完成后，改变模式，使上拉和下拉都可执行操作
		}
	}
	/**
	 * Static, so it can be set without an instance. The next onResume runs one autoRefresh and
	 * clears it, so later resumes do not reload again.
	 */
	private static boolean isChange=false;
	
	public static void setChange() {
		isChange=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isChange){
			autoRefresh();
			isChange=false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			Intent intent=new Intent(this,AddCarActivity.class);
			startActivity(intent);
			break;
		case R.id.delete_selected_item:
			// getPosition returns the selected row index into listData, or 256 when no row is
			// selected.
			deleteCar(adapter.getPosition());
			break;
		case R.id.set_default:
			setDefault(adapter.getPosition());
			break;
		default:
			break;
		}
	}
	/**
	 * Index of the row whose delete request is still pending. A second press for the same row is
	 * ignored until a callback puts this back to 256.
	 */
	private int prePosition = 256;
	private void deleteCar(int position) {
		// 256 表示未选中任何车辆
		if(position==256 ||TextUtils.isEmpty(UserID)||prePosition==position){
			adapter.resetPrePosition();
			return;
		}else{
			prePosition=position;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		// The position indexes listData directly, and each entry is cast to CarListBean.
		params.put("CarID", ((CarListBean) listData.get(position)).getCarID());
		OkHttpClientManager.postAsyn(Interface.DeleteCar, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						prePosition = 256;
						Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response) {
						// The request has ended, so the same row may be deleted again.
						prePosition = 256;
						JSONObject json = JSON.parseObject(response);
						String Code = json.getString("Code");
						if("1".equals(Code)){
							Toast.makeText(context, json.getString("Message") + json.getString("Result"),
									Toast.LENGTH_SHORT).show();
							// The selection is reset to 256 before reloading, so no old index
							// points into the new list.
							adapter.resetDefaultPosition();
							adapter.setPosition(256);
							adapter.setClickPosition(256);
							searchHomeList(true);
						}else{
							Toast.makeText(context, json.getString("Message") + json.getString("Result"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	private void setDefault(int position) {
		// Same guards as deleteCar: 256 or a missing user sends nothing.
		if(position==256 ||TextUtils.isEmpty(UserID))return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("CarID", ((CarListBean) listData.get(position)).getCarID());
		OkHttpClientManager.postAsyn(Interface.SetDefaultCar, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String response) {
						JSONObject json = JSON.parseObject(response);
						String Code = json.getString("Code");
						if("1".equals(Code)){
							adapter.notifyDataSetChanged();
							// autoRefresh reloads with isClear true and shows the refresh header
							// while the list reloads.
							autoRefresh();
							Toast.makeText(context, json.getString("Message") + json.getString("Result"),
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, json.getString("Message") + json.getString("Result"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	@Override
	public void finish() {
		super.finish();
	}
}
