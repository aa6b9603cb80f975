/*
 * Shows a map that tracks the device location, searches for parking lots matching the
 * "ParkingName" intent extra and plots the hits, then computes a driving route from the latest fix
 * to a tapped marker and opens MapNavigationActivity when that route succeeds. Location callbacks
 * keep mNaviStart current, getInfoWindow fills mNaviEnd from the tapped marker, and the navigation
 * row in that window puts the two into the start and end lists for calculateDriveRoute. The map
 * view is passed each activity lifecycle call, and the navigation instance is released in
 * onDestroy.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.util.T;
import com.lorlaren.granity.app.util.TTSController;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyMapActivity extends Activity implements AMapLocationListener, LocationSource, PoiSearch.OnPoiSearchListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, View.OnClickListener
{
    @ViewInject(R.id.id_top_bar_left)
    private CheckBox mCheckLeft;
    @ViewInject(R.id.id_top_bar_center)
    private CheckBox mCheckCenter;
    @ViewInject(R.id.id_top_bar_right)
    private CheckBox mCheckRight;
    @ViewInject(R.id.id_act_my_map_map_view)
    private MapView mMapView;
    private AMap aMap;
    /**
     * Created in initLocation, and again in activate only after deactivate has set it back to
     * null.
     */
    private LocationManagerProxy mLocationManagerProxy;
    private OnLocationChangedListener mLocationChangedListener;
    private PoiOverlay mPoiOverlay;// poi图层
    private List<PoiItem> mPoiItems;// poi数据
    private PoiResult mPoiResult; // poi返回的结果
    private PoiSearch.Query mQuery;// Poi查询条件类
    private PoiSearch mPoiSearch;
    private AMapNavi mAMapNavi;
    private AMapNaviListener mAMapNaviListener;
    /**
     * Single-element lists passed to calculateDriveRoute; they are cleared and refilled on every
     * navigation click.
     */
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    /**
     * One shared object that each location update overwrites in place; this same instance is added
     * to mStartPoints, so a route starts from whatever fix it holds at click time.
     */
    NaviLatLng mNaviStart = new NaviLatLng();
    /**
     * Overwritten by getInfoWindow with the position of the marker whose window is being built.
     */
    NaviLatLng mNaviEnd = new NaviLatLng();

    /**
     * Search keyword; a missing extra gives null, and getLocationFromNet then skips the search.
     */
    private String ParkingName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_map);
        ViewUtils.inject(this);
        // The MapView gets its own onCreate with the saved state before initMap calls getMap.
        mMapView.onCreate(savedInstanceState);
        ParkingName = getIntent().getStringExtra("ParkingName");
        initTopBar();
        // initMap must come before initLocation and getLocationFromNet, since their callbacks use
        // aMap.
        initMap();
        initLocation();
        getLocationFromNet();
        initNavi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The navigation instance obtained in initNavi is released when the screen closes.
        mAMapNavi.destroy();
    }

    private void initTopBar() {
        mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
        mCheckCenter.setText("地图导航");
        mCheckLeft.setOnClickListener(this);
        mCheckLeft.setTextColor(getResources().getColor(R.color.white));
    }

    private void initMap() {
        aMap = mMapView.getMap();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // getInfoWindow below always returns a view, so the map shows that view for markers.
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
    }

    /**
     * 初始化定位的
     */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Asks the network-based "lbs" provider for a fix every 60,000 ms or after 15 m of
        // movement; results arrive in onLocationChanged(AMapLocation).
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
        // Turns GPS off for this proxy, leaving network positioning.
        mLocationManagerProxy.setGpsEnable(false);
    }


    /**
     * 从网络获取数据
     */
    private void getLocationFromNet() {
        if (!TextUtils.isEmpty(ParkingName)) {
            // Only the first page (0) of up to 10 results is requested; no later page is fetched.
            int currentPage = 0;
            // Keyword is the parking name, with category "停车场" and city "上海市", so the search stays
            // in that city.
            mQuery = new PoiSearch.Query(ParkingName, "停车场", "上海市");
            mQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
            mQuery.setPageNum(currentPage);// 设置查第一页
            mPoiSearch = new PoiSearch(this, mQuery);
            mPoiSearch.setOnPoiSearchListener(this);
            // Runs asynchronously; the result comes back in onPoiSearched on the listener set just
            // above.
            mPoiSearch.searchPOIAsyn();
        }
    }

    /**
     * 路线导航
     */
    private void initNavi() {
        mAMapNavi = AMapNavi.getInstance(this);
    }

    /**
     * The android.location callbacks required by the interface are left empty; only the
     * AMapLocation overload below acts.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * Forwards each fix to the map's location dot, turns the dot to the camera's current bearing,
     * and stores the coordinates in mNaviStart for the next route. Nothing happens until activate
     * has supplied the listener, and a null location is ignored.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (mLocationChangedListener != null && location != null) {
            mLocationChangedListener.onLocationChanged(location);
            // 设置定位蓝点旋转角度
            float bearing = aMap.getCameraPosition().bearing;
            aMap.setMyLocationRotateAngle(bearing);
            mNaviStart.setLatitude(location.getLatitude());
            mNaviStart.setLongitude(location.getLongitude());
        }
    }

    /**
     * The map calls this because this class is its LocationSource and setMyLocationEnabled(true)
     * was set. The proxy already exists from initLocation, so a new request (interval -1, 10 m) is
     * made only when deactivate cleared it earlier.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mLocationChangedListener = onLocationChangedListener;
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);
        }
    }

    /**
     * Clears the map listener first so onLocationChanged stops forwarding, then stops and releases
     * the proxy; the null field lets a later activate create a fresh one.
     */
    @Override
    public void deactivate() {
        mLocationChangedListener = null;
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * 找到停车场的信息
     * @param poiResult
     * @param rCode
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // 0 is the only success branch; 27 and 32 get their own toasts, and any other code gets a
        // generic one.
        if (rCode == 0) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // A result whose query does not equal mQuery is dropped with no toast.
                if (poiResult.getQuery().equals(mQuery)) {// 是否是同一条
                    mPoiResult = poiResult;
                    mPoiItems = mPoiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = mPoiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，
                    // 会返回含有搜索关键字的城市信息

                    if (mPoiItems != null && mPoiItems.size() > 0) {
                        // A new overlay is built from this page's items; removeFromMap then
                        // addToMap draws its markers, and zoomToSpan fits the camera around them.
                        mPoiOverlay = new PoiOverlay(aMap, mPoiItems);
                        mPoiOverlay.removeFromMap();
                        mPoiOverlay.addToMap();
                        mPoiOverlay.zoomToSpan();
                    } else if (suggestionCities == null
                            || suggestionCities.size() <= 0) {
                        // Reached when the page is empty and no suggested cities came back; an
                        // empty page that has suggestions shows nothing.
                        T.showShort(this, "未找到该停车场");
                    }
                }
            } else {
                // Null result or null query.
                T.showShort(this, "未找到该停车场");
            }
        } else if (rCode == 27) {
            T.showShort(this, "网络错误");
        } else if (rCode == 32) {
            T.showShort(this, "未找到该停车场");
        } else {
            T.showShort(this, "未知错误");
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Returning false leaves the map its default marker handling, which opens the window built by
     * getInfoWindow.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Not used for display while getInfoWindow returns a view, which it always does.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Builds the window shown for a tapped marker. It looks for the same marker among those on
     * screen to copy its title and set mNaviEnd; if none matches, the title stays empty and
     * mNaviEnd keeps its previous value.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        List<Marker> markers = aMap.getMapScreenMarkers();
        String marker_title = "";
        for (int i = 0; i < markers.size(); i++) {
            if (marker.equals(markers.get(i))) {
                marker_title = markers.get(i).getTitle();
                mNaviEnd.setLatitude(markers.get(i).getPosition().latitude);
                mNaviEnd.setLongitude(markers.get(i).getPosition().longitude);
            }
        }
        View view = View.inflate(this, R.layout.window_for_navigation, null);
        TextView name_tv = (TextView) view.findViewById(R.id.marker_title_tv);
        name_tv.setText(marker_title);
        LinearLayout navi_ll = (LinearLayout) view.findViewById(R.id.marker_navi_ll);
        navi_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lists are emptied first, so each route runs from the latest fix to this
                // marker only.
                mStartPoints.clear();
                mEndPoints.clear();
                mStartPoints.add(mNaviStart);
                mEndPoints.add(mNaviEnd);
                // The route listener is set before calculateDriveRoute, so onCalculateRouteSuccess
                // can open MapNavigationActivity.
                AMapNavi.getInstance(MyMapActivity.this)
                        .setAMapNaviListener(getAMapNaviListener());
                // Driving route with no waypoints and the default strategy; the outcome is
                // reported later through the navigation listener.
                mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null,
                        AMapNavi.DrivingDefault);

                // After the request, the TTSController instance is passed to the same navigation
                // object as its listener.
                mAMapNavi.setAMapNaviListener(TTSController.getInstance(getApplicationContext()));
            }
        });
        return view;
    }

    /**
     * Creates the route listener once and returns the same instance on later calls. Only
     * onCalculateRouteSuccess acts, by opening MapNavigationActivity; every other callback,
     * including route failure, does nothing.
     */
    private AMapNaviListener getAMapNaviListener() {
        if (mAMapNaviListener == null) {
            mAMapNaviListener = new AMapNaviListener() {


                @Override
                public void onNaviInfoUpdate(NaviInfo naviInfo) {

                }

                @Override
                public void onInitNaviSuccess() {

                }

                @Override
                public void onStartNavi(int i) {

                }

                @Override
                public void onTrafficStatusUpdate() {

                }

                @Override
                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

                }

                @Override
                public void onGetNavigationText(int i, String s) {

                }

                @Override
                public void onEndEmulatorNavi() {

                }

                @Override
                public void onArriveDestination() {

                }

                @Override
                public void onCalculateRouteSuccess() {
                    Intent standIntent = new Intent(MyMapActivity.this, MapNavigationActivity.class);

                    startActivity(standIntent);

                }

                @Override
                public void onCalculateRouteFailure(int i) {

                }

                @Override
                public void onReCalculateRouteForYaw() {

                }

                @Override
                public void onReCalculateRouteForTrafficJam() {

                }

                @Override
                public void onArrivedWayPoint(int i) {

                }

                @Override
                public void onGpsOpenStatus(boolean b) {

                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

                }

                @Override
                public void onInitNaviFailure() {

                }
            };
        }
        return mAMapNaviListener;
    }

    /**
     * Only the back arrow is given this listener in initTopBar, so finishing is the only action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.id_top_bar_left:
                finish();
                break;
        }
    }


}
