/*
 * Shows a map with the device's position above a paged pull-to-refresh list of parking lots, which
 * are fetched from the server using the current latitude and longitude. Enabling my-location makes
 * the map call activate, which starts location updates. The first fix posts a message to handler,
 * and its autoRefresh loads page 1. Pulling down reloads page 1 and pulling up appends the next
 * page through searchHomeList, which shares pageIndex, hasMoreData and the in-flight flag with its
 * callbacks. Tapping a row opens ParkDetialActivity with that lot's ParkingNo and the last known
 * coordinates.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.adapter.ParkListAdapter;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.ParkListBean;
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

public class ParkListActivity extends Activity implements LocationSource,
		AMapLocationListener {

	// map
	private AMap aMap;
	/**
	 * Set by activate and cleared by deactivate; location fixes are forwarded to the map only
	 * while it is non-null.
	 */
	private OnLocationChangedListener mLocationChangedListener;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Makes sure only the first fix starts the automatic load; later fixes just update location.
	 */
	private boolean isHaveLocation;

	private Context context;

	private MapView mMapView;
	// title bar
	private ImageView ic_back;
	private TextView titleBarName;
	private ImageView addCar;
	private PullToRefreshListView refreshListView;
	private ParkListAdapter adapter;
	private static final int INIT_PAGE_INDEX = 1;
	/**
	 * Next page to request; it starts at 1 and goes back to 1 on every full reload.
	 */
	private int pageIndex = INIT_PAGE_INDEX;
	/**
	 * Becomes false after a failed request or an empty page, after which pulling up only closes
	 * the footer spinner.
	 */
	private boolean hasMoreData = true;
	/**
	 * True while a list request is in flight; searchHomeList ignores calls until a callback resets
	 * it.
	 */
	private boolean isGetHomeListData = false;
	/**
	 * Static, so the rows outlive this activity and a new instance's adapter starts on the same
	 * list; every successful reload clears it before adding.
	 */
	public static List<Object> listData = new ArrayList<Object>();

	/**
	 * Latest fix from onLocationChanged; until one arrives, list requests and detail extras carry
	 * empty coordinates.
	 */
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activy_parklist);
		context = this;
		mMapView = (MapView) findViewById(R.id.id_act_my_map_map_view);
		// MapView needs its lifecycle calls forwarded; onDestroy forwards its destruction later.
		mMapView.onCreate(savedInstanceState);
		SystemContext.getInstance().init(context);
		initLocation();
		initView();
		initListView();
		initEvent();
	}

	private void initLocation() {
		aMap = mMapView.getMap();
		aMap.setLocationSource(this);// 设置定位监听
		// Turning my-location on is what makes the map call activate and so start location
		// requests.
		aMap.setMyLocationEnabled(true);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		addCar = (ImageView) findViewById(R.id.top_right);
		titleBarName.setText("停车场列表");
	}

	private void initListView() {
		refreshListView = ((PullToRefreshListView) findViewById(R.id.park_listview));
		// BOTH lets the header reload and the footer load more; autoRefresh narrows this until
		// refreshComplete restores it.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		final ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
				true, false);
		final ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(
				false, true);
		startLabels.setLastUpdatedLabel(DateUtil.getFormatRefreshDate());
		endLabels.setPullLabel("加载更多");
		endLabels.setRefreshingLabel("加载中...");
		endLabels.setReleaseLabel("松开后加载");
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(DateUtil
										.getFormatRefreshDate());
						// Reset before the request so the reload asks for page 1 no matter how far
						// paging had gone.
						pageIndex = INIT_PAGE_INDEX;
						searchHomeList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (hasMoreData) {
							searchHomeList(false);
						} else {
							// With no more pages no request will end the refresh, so this task
							// closes the footer spinner after a short delay.
							new GetDataTask().execute();
						}
					}
				});

		adapter = new ParkListAdapter(context, listData,
				refreshListView.getRefreshableView());
		refreshListView.setAdapter(adapter);
	}

	/**
	 * 给控件绑定事件
	 */
	private void initEvent() {
		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(ParkListActivity.this,
								ParkDetialActivity.class);
						// The code assumes positions are offset by one leading row, so position 1
						// maps to listData index 0.
						i.putExtra("ParkingNo",
								((ParkListBean) listData.get(position - 1))
										.getParkingNo());
						i.putExtra("Lat", location == null ? "" : "" + location.getLatitude());
						i.putExtra("Long", location == null ? "" : "" + location.getLongitude());
						startActivity(i);

					}
				});

	}

	public void searchHomeList(final boolean isClear) {
		// A call made while a request is in flight is dropped, and its spinner closes when the
		// pending request finishes.
		if (!isGetHomeListData) {
			String latitude = "";
			String longitude = "";
			// Without a fix the user is warned, but the request still goes out with empty Lat and
			// Lng.
			if (location == null) {
				Toast.makeText(context, "获取位置失败", Toast.LENGTH_SHORT).show();
			} else {
				latitude = "" + location.getLatitude();
				longitude = "" + location.getLongitude();
			}
			isGetHomeListData = true;
			String pagenumber = String.valueOf(pageIndex);
			Map<String, String> m = new HashMap<String, String>();
			m.put("PageNum", pagenumber);
			m.put("Lat", latitude);
			m.put("Lng", longitude);
			OkHttpClientManager.postAsyn(Interface.GetParkingList, m,
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							// Any failure ends paging: later pull-ups go to GetDataTask, and on a
							// reload the old rows are cleared.
							isGetHomeListData = false;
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
							JSONObject jobj = JSON.parseObject(response);
							// Code "1" marks success; any other code shows Message followed by
							// Result and leaves the list unchanged.
							String succ = jobj.getString("Code");
							if ("1".equals(succ)) {
								// 列表
								List<ParkListBean> list = JSON.parseArray(
										jobj.getString("Result"),
										ParkListBean.class);
								// An empty or missing Result counts as a page without rows.
								if (list == null) {
									list = new ArrayList<ParkListBean>();
								}
								// A reload replaces the rows and a load-more appends them.
								if (isClear) {
									listData.clear();
									listData.addAll(list);
								} else {
									listData.addAll(list);
								}
								addNullData();
								adapter.notifyDataSetChanged();
								// The page advances only when rows came back: page 1 with 10 rows
								// sets pageIndex to 2, then an empty page 2 sets hasMoreData false
								// and keeps pageIndex at 2.
								hasMoreData = (list != null && list.size() > 0);
								if (hasMoreData) {
									pageIndex++;
								}

							}
							else {
								Toast.makeText(
										context,
										jobj.getString("Message")
												+ jobj.getString("Result"),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@SuppressWarnings("unchecked")
	private void addNullData() {
		if (listData.size() < 3) {
		}
	}

	/**
	 * 自动刷新
	 */
	public void autoRefresh() {
		if (refreshListView != null) {
			// A forced reload turns paging back on even if an earlier load had stopped it.
			hasMoreData = true;
			// Start-only mode shows the header spinner; setRefreshing runs no listener, so page 1
			// is loaded here as onPullDownToRefresh does. refreshComplete switches back to BOTH.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshListView.setRefreshing(true);
			pageIndex = INIT_PAGE_INDEX;
			searchHomeList(true);
		}
	}

	/**
	 * 刷新完毕
	 */
	private void refreshComplete() {
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
			// Restores both pull directions after autoRefresh narrowed the mode.
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread after the sleep and ends the footer refresh that the pull-up
			// started.
			refreshComplete();
			super.onPostExecute(null);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates before the map view is torn down.
		deactivate();
		mMapView.onDestroy();
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onProviderDisabled(String s) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mLocationChangedListener != null && amapLocation != null) {
			mLocationChangedListener.onLocationChanged(amapLocation);
			// Turns the my-location marker to the camera's current bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
			location = amapLocation;
			if (location != null && !isHaveLocation) {
				// Posted through handler rather than calling autoRefresh here, so the load runs
				// from the main thread's message queue after this callback returns.
				handler.sendEmptyMessage(0);
				isHaveLocation = true;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		mLocationChangedListener = onLocationChangedListener;
		// The proxy is created only once; a second activate only swaps the listener.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.requestLocationData(
					"lbs", -1, 10, this);
			// this在这个位置的时候一定要在Activity上,如果是在监听里则需要加上Activity名称.
		}
	}

	@Override
	public void deactivate() {
		mLocationChangedListener = null;
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		// Cleared so that a later activate creates a new proxy and requests updates again.
		mLocationManagerProxy = null;
	}

	/**
	 * Its only job is to start autoRefresh when the first location fix arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			autoRefresh();
		}
	};

}
