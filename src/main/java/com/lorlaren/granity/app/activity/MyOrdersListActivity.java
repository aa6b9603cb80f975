/*
 * Displays the signed-in user's orders in a pull-to-refresh list, loaded page by page from the
 * GetOrderList endpoint and filtered by a category chosen in a drop-down popup. Pull-down,
 * autoRefresh and a category pick all clear mDatas and request page 1, while pull-up asks for
 * PageNum + 1; each response is appended to mDatas, the one list the adapter shows. The list mode,
 * switched between both directions and start-only, decides whether another page can be pulled.
 * Tapping a row opens PreorderDetailActivity with that order's number.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.adapter.MyOrderListAdapter;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.GetOrderListBean;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.DateUtil;
import com.lorlaren.granity.app.util.DensityUtils;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.lorlaren.granity.app.util.ScreenUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的预定列表
 */
public class MyOrdersListActivity extends Activity implements View.OnClickListener
{
    @ViewInject(R.id.id_top_bar_center)
    private CheckBox mCheckCenter;

    @ViewInject(R.id.id_top_bar_left)
    private CheckBox mCheckLeft;

    @ViewInject(R.id.id_top_bar_right)
    private CheckBox mCheckRight;

    @ViewInject(R.id.id_act_my_order_list_lv)
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Created on the first tap of the right top-bar button and reused afterwards.
     */
    private PopupWindow mCategoryPopupWindow;

    /**
     * Shared with the adapter, so it is cleared and appended in place rather than replaced.
     */
    private List<GetOrderListBean> mDatas;

    /**
     * Page index sent to the server, starting at 1; reset to 1 on every full reload.
     */
    private int PageNum = 1;

    /**
     * Filter sent with each request; pop sets it to 0, 1 or 2.
     */
    private int CategoryID = 0;

    private MyOrderListAdapter mMyOrderListAdapter;

    /**
     * User info read once in onCreate; its UserID is needed for every request.
     */
    private UserDataInfoBean bean;

    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        ViewUtils.inject(this);
        bean = SystemContext.getInstance().getExtUserVo();
        // Popup content is inflated once here and reused by the popup created later in onClick.
        contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_for_my_order_list, null);
        initTopBar();
        initListView();
        autoRefresh();
    }

    /**
     * 初始化顶部控件
     */
    private void initTopBar() {
        mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
        mCheckCenter.setText("我的预定");
        mCheckLeft.setOnClickListener(this);
        mCheckLeft.setTextColor(getResources().getColor(R.color.white));
        mCheckRight.setBackgroundResource(R.drawable.top_head_left);
        mCheckRight.setOnClickListener(this);
    }


    private void initListView() {
        mDatas = new ArrayList<>();
        // BOTH allows pull-down reload and pull-up paging; onResponse narrows it to start-only
        // when fewer than 10 orders are loaded.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        final ILoadingLayout headerLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        ILoadingLayout footerLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        headerLabels.setLastUpdatedLabel(DateUtil.getFormatRefreshDate());
        footerLabels.setPullLabel("加载更多");
        footerLabels.setRefreshingLabel("加载中...");
        footerLabels.setReleaseLabel("松开后加载");
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                mPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtil.getFormatRefreshDate());
                // The list is emptied and the adapter notified before the request, so old rows
                // vanish at once and the response refills from page 1.
                if (mDatas != null) {
                    mDatas.clear();
                }
                if (mMyOrderListAdapter != null) {
                    mMyOrderListAdapter.notifyDataSetChanged();
                }
                PageNum = 1;
                getDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // End-only mode during the load keeps a pull-down from starting a reload while the
                // next page is being fetched.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                PageNum++;
                getDataFromNet();
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MyOrdersListActivity.this, PreorderDetailActivity.class);
                // Position is shifted by one because the pull-to-refresh list puts its own header
                // row at position 0; the first order is clicked at i = 1 and read as
                // mDatas.get(0).
                intent.putExtra("OrderNo", mDatas.get(i - 1).getOrderNo());
                startActivity(intent);
            }
        });

    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        // Start-only mode shows the header spinner; setRefreshing runs no listener, so the reload
        // from page 1 of onPullDownToRefresh starts here. It runs 500 ms later, after onCreate
        // has returned.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
                mDatas.clear();
                if (mMyOrderListAdapter != null) {
                    mMyOrderListAdapter.notifyDataSetChanged();
                }
                PageNum = 1;
                getDataFromNet();
            }
        }, 500);

    }

    /**
     * 网络请求获取数据
     */
    private void getDataFromNet() {
        Map<String, String> params = new HashMap<>();
        // Without a UserID no request is sent.
        if (!TextUtils.isEmpty(bean.getUserID())) {
            params.put("UserID", bean.getUserID());
            params.put("PageNum", String.valueOf(PageNum));
            params.put("CategoryID", String.valueOf(CategoryID));
            // Posts UserID, PageNum and CategoryID; the outcome comes back in onError or
            // onResponse below.
            OkHttpClientManager.postAsyn(Interface.GetOrderList, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // The page was not loaded, so the next pull-up asks for it again.
                    PageNum--;
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    e.printStackTrace();
                }

                // Holds a parsed page only briefly: its items are copied into mDatas and then this
                // list is cleared, which leaves mDatas untouched.
                private List<GetOrderListBean> mList;

                @Override
                public void onResponse(String response) {
                    // A body starting with "err" is handled like an empty one: the spinner stops
                    // and both pull directions return.
                    if (!TextUtils.isEmpty(response) && !response.startsWith("err")) {
                        System.out.println("response--------------->" + response);
                        JSONObject json = JSON.parseObject(response);
                        // Rows are read only when Code is "1" and Result is neither empty nor
                        // "[]".
                        if ("1".equals(json.getString("Code"))) {
                            if (!TextUtils.isEmpty(json.getString("Result")) && !json.getString("Result").equals("[]")) {
                                mList = JSON.parseArray(json.getString("Result"), GetOrderListBean.class);
                                if (mList != null) {
                                    mDatas.addAll(mList);
                                    mList.clear();
                                    // The adapter is created on the first non-empty page and given
                                    // mDatas and mHandler; later pages only notify it.
                                    if (mMyOrderListAdapter == null) {
                                        mMyOrderListAdapter = new MyOrderListAdapter(MyOrdersListActivity.this, mDatas, mHandler);
                                        mPullToRefreshListView.setAdapter(mMyOrderListAdapter);
                                    }
                                    mMyOrderListAdapter.notifyDataSetChanged();
                                    mPullToRefreshListView.onRefreshComplete();
                                    // Uses the total loaded count, not this page's size: a first
                                    // page of 7 gives 7 and disables pull-up, while pages of 10
                                    // and then 3 give 13 and keep both directions.
                                    if (mDatas.size() < 10) {
                                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    } else {
                                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                }
                            } else {//没有数据
                                // Empty result: the spinner stops and both directions return;
                                // PageNum stays at the value just requested.
                                mPullToRefreshListView.onRefreshComplete();
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }

                        } else {
                            mPullToRefreshListView.onRefreshComplete();
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            });
        }
    }

    /**
     * Passed to the adapter; any message it sends, whatever its content, reloads the list from
     * page 1 with the current category.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            autoRefresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_top_bar_left:
                finish();
                break;
            // Toggles the category popup below the right button, half the screen wide and 120 dp
            // tall.
            case R.id.id_top_bar_right:
                if (mCategoryPopupWindow == null) {
                    mCategoryPopupWindow = new PopupWindow(contentView, ScreenUtils.getScreenWidth(this) / 2, DensityUtils.dp2px(this, 120));
                    // A background drawable is set so the outside-touch setting below takes
                    // effect.
                    mCategoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // 设置允许在外点击消失
                    mCategoryPopupWindow.setOutsideTouchable(true);
                }

                if (!mCategoryPopupWindow.isShowing()) {
                    mCategoryPopupWindow.showAsDropDown(mCheckRight);
                } else {
                    mCategoryPopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Each popup item sets CategoryID, reloads from page 1 through autoRefresh and closes the
     * popup; other view IDs are ignored.
     */
    public void pop(View v) {
        switch (v.getId()) {
            case R.id.id_window_item_0:
                CategoryID = 0;
                autoRefresh();
                mCategoryPopupWindow.dismiss();
                break;
            case R.id.id_window_item_1:
                CategoryID = 1;
                autoRefresh();
                mCategoryPopupWindow.dismiss();
                break;
            case R.id.id_window_item_2:
                CategoryID = 2;
                autoRefresh();
                mCategoryPopupWindow.dismiss();
                break;
        }
    }
}
