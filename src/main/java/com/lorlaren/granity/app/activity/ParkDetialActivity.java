/*
 * Shows one parking lot's details, fetched by the lot number from the intent together with a
 * latitude and longitude, and lets the user open navigation or preorder a spot. onCreate sets up
 * the map's location layer, the views and the click handlers, then requests the details. The
 * activity is itself the map's LocationSource, so activate starts a one-shot location request. The
 * first fix stores location and posts to handler, which calls initData again with the position.
 * setData fills the views and keeps ParkingName and the free-spot count for onClick, and onDestroy
 * stops location updates through deactivate before destroying the map view.
 */
package com.lorlaren.granity.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.ParkInfoBean;
import com.lorlaren.granity.app.util.LocationUtil;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkDetialActivity extends Activity implements View.OnClickListener,LocationSource, AMapLocationListener{
	private Context context;
	
	private ImageView ic_back;
	private TextView titleBarName;
	
	private TextView parkname,parkadress,parkremark,have_occupy,parksum,diatance,text_chargeText,time;
	
	/**
	 * Lot number from the intent's "ParkingNo" extra. It is sent with every details request and
	 * passed on to the preorder screen.
	 */
	private String ParkingNo;
	/**
	 * Free-spot count as text from the last details answer. It stays null until setData runs and
	 * is parsed when the order button is tapped.
	 */
	private String have_occupy_sum;
	
	private AMap aMap;
	private MapView mMapView;
	
	private ImageView img_navigation;
	private TextView text_navigation;
	
	private Button order;
	
	private String ParkingName = "";

	// 收到消息时重新加载详情
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actiucity_parkdetial);
		context = this;
		mMapView = (MapView) findViewById(R.id.id_act_my_map_map_view);
		// The map view must receive onCreate with the saved state before getMap is called in
		// initLocation.
		mMapView.onCreate(savedInstanceState);
		ParkingNo = this.getIntent().getStringExtra("ParkingNo");
		
		// Location is set up before the first request, but the fix arrives asynchronously. The
		// first initData therefore usually has only the intent's coordinates or empty strings; the
		// first fix then reloads the details through the handler.
		initLocation();
		initView();
		initEvent();
		initData();
	}
	
	/**
	 * 初始化定位
	 */
	private void initLocation() {
		aMap = mMapView.getMap();
		// Registering this activity as the source means the map hands its blue-dot listener to
		// activate and stops it through deactivate.
		aMap.setLocationSource(this); //设置定位监听
		aMap.setMyLocationEnabled(true); //设置为ture表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		
		img_navigation = (ImageView) findViewById(R.id.img_navigation);
		text_navigation= (TextView) findViewById(R.id.text_navigation);
		
		parkname = (TextView) findViewById(R.id.parkname);
		parkadress = (TextView) findViewById(R.id.parkadress);
		parkremark = (TextView) findViewById(R.id.parkremark);
		have_occupy = (TextView) findViewById(R.id.have_occupy);
		parksum = (TextView) findViewById(R.id.parksum);
		diatance = (TextView) findViewById(R.id.diatance);
		text_chargeText = (TextView) findViewById(R.id.chargeText);
		time = (TextView) findViewById(R.id.time);
		
		order = (Button) findViewById(R.id.order);
		
		titleBarName.setText("停车场详情");
	}
	
	private void initEvent() {
			ic_back.setOnClickListener(this);
			order.setOnClickListener(this);
			img_navigation.setOnClickListener(this);
			text_navigation.setOnClickListener(this);
	}

	/**
	 * 详情
	 */
	private void initData() {
		String lat = this.getIntent().getStringExtra("Lat");
		String longit = this.getIntent().getStringExtra("Long");
		// Coordinates from the intent take precedence. The stored fix is used only when both
		// extras are empty, and without a fix empty strings are sent after a toast.
		if(TextUtils.isEmpty(lat) && TextUtils.isEmpty(longit)){
			if (location == null) {
				Toast.makeText(context, "获取位置失败", Toast.LENGTH_SHORT).show();
				lat = "";
				longit = "";
			} else {
				// Appending "" turns each double into its decimal text for the request parameters.
				lat = location.getLatitude() + "";
				longit = location.getLongitude() + "";
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("ParkingNo", ParkingNo);
		params.put("Lat", lat);
		params.put("Lng", longit);
		OkHttpClientManager.postAsyn(Interface.GETPARKINGINFO, params,new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				System.out.println("response--detail--------->"+response);
				JSONObject json = JSON.parseObject(response);
				String Code = json.getString("Code");
				if ("1".equals(Code)) {
					// Only the first lot in Result is shown.
					List<ParkInfoBean> list = JSON.parseArray(json.getString("Result"), ParkInfoBean.class);
					setData(list.get(0));
				} else {
					Toast.makeText(context,
							json.getString("Message") + json.getString("Result"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setData(ParkInfoBean parkInfoBean) {
		ParkingName = parkInfoBean.getParkingName();
		parkname.setText(parkInfoBean.getParkingName());
		parkadress.setText(parkInfoBean.getParkingAddress());
		parkremark.setText("备注："+parkInfoBean.getParkingRemarks());
		have_occupy_sum = parkInfoBean.getParkingAvalibleNum();
		have_occupy.setText(have_occupy_sum);
		parksum.setText(parkInfoBean.getParkingCount());
		
		// Distance is parsed as a number. A negative value shows "未知", and otherwise the number is
		// shown with "千米", so "1.5" shows as "1.5千米".
		double dis = Double.parseDouble(parkInfoBean.getDistance());
		if(dis < 0){
			diatance.setText("未知");
		}else{
			diatance.setText(dis+"千米");
		}
		text_chargeText.setText(parkInfoBean.getParkingCharge());
		time.setText(parkInfoBean.getParkingDutyTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_navigation:
		case R.id.text_navigation:
			// The map screen receives only the lot name, which stays empty until setData has run.
			Intent intent2 = new Intent(ParkDetialActivity.this,MyMapActivity.class);
			intent2.putExtra("ParkingName",ParkingName);
			startActivity(intent2);
			break;
		case R.id.top_left:
			finish();
			break;
		case R.id.order:
			// Zero or fewer free spots blocks ordering. Otherwise the preorder screen opens and
			// this one closes, so going back skips it. Before the details have arrived, or after
			// their request failed, the count is unknown and nothing happens.
			if(have_occupy_sum == null){
				break;
			}
			if(Integer.parseInt(have_occupy_sum) <= 0){
				Toast.makeText(context, "此停车场已经没有空位！", Toast.LENGTH_LONG).show();
			}else{
				Intent intent = new Intent(ParkDetialActivity.this, PreorderActivity.class);
				intent.putExtra("ParkingName", ParkingName);
				intent.putExtra("ParkingNo", ParkingNo);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private LocationUtil locationUtil;
	/**
	 * Last fix from the AMapLocation callback; it stays null until the first fix arrives.
	 */
	private Location location;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping location first means no fix reaches the map view after it is destroyed.
		deactivate();
		mMapView.onDestroy();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Fixes are handled by the AMapLocation overload; this one ignores them.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	private LocationSource.OnLocationChangedListener mLocationChangedListener;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * False until the first fix, so the details are reloaded only once.
	 */
	private boolean isHaveLocation;
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (mLocationChangedListener != null && aMapLocation != null) {
			mLocationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
			// Turns the blue dot to match the camera's current bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
			location = aMapLocation;
			// The first fix reloads the details once, so the request gets the position.
			if (!isHaveLocation) {
				isHaveLocation = true;
				handler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mLocationChangedListener = listener;
		// The proxy is created only once, so a second activate just replaces the listener without
		// starting another request.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			//间隔时间为-1，则定位只定一次
			mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged drop any late fixes through its null
		// check. Nulling the proxy afterwards lets a later activate create a fresh one.
		mLocationChangedListener = null;
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

}
