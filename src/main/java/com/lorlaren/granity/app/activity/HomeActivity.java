/*
 * Builds the home screen for booking parking spaces: a sliding left menu, a banner that cycles
 * three local images, a six-item function grid and a notice strip filled from the server. onCreate
 * reads the stored "uid", sets up the image loader, a Volley queue and SystemContext, and then
 * builds the menu, banner, grid and notice in that order before starting the version check. The
 * banner cycles between onResume and onStop. Grid items 0 and 1 require a non-empty "uid"
 * preference, item 5 opens help, and items 2 to 4 only show a message. Tapping the notice strip
 * opens the notice list.
 */
package com.lorlaren.granity.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorlaren.granity.app.GranityApp;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.adapter.MainGridViewAdapter;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.ADInfo;
import com.lorlaren.granity.app.bean.GetTopNoticeBean;
import com.lorlaren.granity.app.fragment.MenuLeftFragment;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.CheckNewVersionUtil;
import com.lorlaren.granity.app.util.NetUtils;
import com.lorlaren.granity.app.util.PostHttp;
import com.lorlaren.granity.app.util.SPUtils;
import com.lorlaren.granity.app.util.T;
import com.lorlaren.granity.app.view.ImageCycleView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sliding-menu base class supplies setBehindContentView and getSlidingMenu, which initLeftMenu
 * and showLeftMenu use. As a View.OnClickListener, this class serves only the notice strip.
 */
public class HomeActivity extends SlidingFragmentActivity implements View.OnClickListener
{
    /**
     * mImgs and mTxts are parallel lists, so index i pairs an icon with a label. The grid's click
     * position is that same index, so reordering one list without the other, or without the pos
     * checks, mismatches them.
     */
    private List<Integer>               mImgs;
    private List<String>                mTxts;

    @ViewInject(R.id.id_act_main_gv)
    private GridView                    mGridView;

    private MainGridViewAdapter         mMainGridViewAdapter;
    @ViewInject(R.id.id_act_main_cycle_img)
    private ImageCycleView              mImageCycleView;

    private ArrayList<ADInfo>           infos     = new ArrayList<ADInfo>();
    /**
     * initCycleImg fills this list with three drawable ids, in the order the banner shows them.
     */
    private ArrayList<Integer>          mCycleImgs = new ArrayList<Integer>();
    /**
     * Static and public, so each new HomeActivity's onCreate replaces it, and other classes can
     * reach it as HomeActivity.mQueue.
     */
    public static RequestQueue          mQueue;
    /**
     * Set on the UI thread from the notice reply, and only its first element's title is shown.
     */
    private List<GetTopNoticeBean>      mDatas;
    @ViewInject(R.id.id_act_main_notice_info)
    private TextView                    mNoticeInfo;
    @ViewInject(R.id.id_act_main_notice)
    private LinearLayout                mNoticeLayout;
    /**
     * Read once in onCreate from the "uid" preference. The grid handler reads the preference again
     * on each tap instead of this field.
     */
    private String                      UserID     = "";
    /**
     * The worker thread writes this, and the runOnUiThread callback that the same thread posts
     * afterwards reads it, so the callback sees the reply.
     */
    private String                      noticeInfo = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Binds the @ViewInject fields, and every init method below uses those views, so this call
        // must come first.
        ViewUtils.inject(this);

        UserID = (String) SPUtils.get(this, "uid", "");
        // 初始化 imageloader
        GranityApp.initImageLoader(getApplicationContext());
        // Built on the application context, which outlives this activity.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        SystemContext.getInstance().init(getApplicationContext());

        initLeftMenu();

        // Must run before onResume, which starts cycling the images set here.
        initCycleImg();

        intiGridView();

        initNotice();

        // 检测版本更新
        new CheckNewVersionUtil(HomeActivity.this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cycling restarts each time the screen returns, and onStop pauses it through
        // pushImageCycle.
        mImageCycleView.startImageCycle();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mImageCycleView.pushImageCycle();

    }

    private void initLeftMenu()
    {
        Fragment leftMenuFragment = new MenuLeftFragment();

        setBehindContentView(R.layout.left_menu_frame);
        // setBehindContentView above supplies the id_left_menu_frame container that this replace
        // targets, so the two calls must stay in this order.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();
        SlidingMenu menu = getSlidingMenu();
        // SlidingMenu的布局方式,LEFT:左菜单,RIGHT:右菜单;LEFT_RIGHT:左右都有
        menu.setMode(SlidingMenu.LEFT);
        // SlidingMenu滑动方式:边缘滑入
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // 设置滑动内容的阴影
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 渐入渐出效果的值
        menu.setFadeDegree(.35f);

    }

    private void initCycleImg()
    {
        mCycleImgs.add(R.drawable.home_one);
        mCycleImgs.add(R.drawable.home_two);
        mCycleImgs.add(R.drawable.home_three);

        // The listener passed here has a displayImage(int, ImageView) that decodes each of these
        // ids into the banner.
        mImageCycleView.setLocalImageResources(mCycleImgs, mAdCycleViewListener);
    }

    /**
     * As a field initialiser this runs before onCreate, so it is already set when initCycleImg
     * passes it. Only displayImage with a resource id does any work, because the banner is given
     * local ids; the URL variant and both click callbacks are empty, so tapping the banner does
     * nothing.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

                                                            @Override
                                                            public void onImageClick(ADInfo info, int position, View imageView)
                                                            {

                                                            }

                                                            @Override
                                                            public void displayImage(String imageURL, ImageView imageView)
                                                            {

                                                            }

                                                            @Override
                                                            public void displayImage(int imageID, ImageView imageView)
                                                            {
                                                                // Decodes the whole drawable into a new Bitmap on
                                                                // every call.
                                                                Bitmap bm = BitmapFactory.decodeResource(getResources(), imageID);
                                                                imageView.setImageBitmap(bm);
                                                            }

                                                            @Override
                                                            public void onImageClick(int info, int postion, View imageView)
                                                            {

                                                            }
                                                        };

    private void intiGridView()
    {
        // Positions 0 to 5 are booking, booking query, monthly extension, hourly payment, property
        // payment and help, matching the pos tests below.
        mImgs = Arrays.asList(R.drawable.home_location, R.drawable.home_search, R.drawable.home_page, R.drawable.home_clock, R.drawable.home_money, R.drawable.home_house);
        mTxts = Arrays.asList("车位预定", "预定查询", "月租延期", "时租缴费", "物业缴费", "帮助");
        mMainGridViewAdapter = new MainGridViewAdapter(this, mImgs, mTxts);
        mGridView.setAdapter(mMainGridViewAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {
                // Runs before the position test, so it fires on every tap.
                T.showText(HomeActivity.this);
                // Login is judged by a non-empty "uid" preference read at tap time, so a login
                // made after onCreate counts.
                if (pos == 0)
                {
                    // 是否登录
                    if (TextUtils.isEmpty((String) SPUtils.get(HomeActivity.this, "uid", "")))
                    {
                        T.showShort(HomeActivity.this, "亲，您还没有登录,无法预订车位");
                    }
                    else
                    {
                        Intent intent = new Intent(HomeActivity.this, ParkListActivity.class);
                        startActivity(intent);
                    }

                }
                else if (pos == 1)
                {
                    if (TextUtils.isEmpty((String) SPUtils.get(HomeActivity.this, "uid", "")))
                    {
                        T.showShort(HomeActivity.this, "亲，您还没有登录,无法查询");
                    }
                    else
                    {
                        // 我的预定
                        Intent intent = new Intent(HomeActivity.this, MyOrdersListActivity.class);
                        startActivity(intent);
                    }

                }
                else if (pos == 5)
                {
                    // Help is the only item that opens without a login check.
                    Intent intent = new Intent(HomeActivity.this, HelpActivity.class);
                    startActivity(intent);
                }
                else
                {
                    // Positions 2, 3 and 4 reach this branch.
                    T.showShort(HomeActivity.this, "暂未开通");
                }
            }
        });
    }

    /**
     * Attaches the strip's click to onClick. Only when NetUtils reports a connection does it post
     * GetTopNotice on a new thread and hand the reply to the UI thread; offline, the strip keeps
     * its layout text.
     */
    private void initNotice()
    {

        mNoticeLayout.setOnClickListener(this);
        if (NetUtils.isConnected(this))
        {

            new Thread(new Runnable() {

                @Override
                public void run()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("", "");
                    // Runs off the UI thread because submitPostData returns the reply body
                    // directly, waiting for the network.
                    noticeInfo = PostHttp.submitPostData(Interface.GetTopNotice, params);
                    // Views may only be touched on the UI thread, so every setText below goes
                    // through this callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            // An empty reply, or one starting with "err", leaves the strip
                            // unchanged.
                            if (!TextUtils.isEmpty(noticeInfo) && !noticeInfo.startsWith("err"))
                            {
                                // The raw response is shown first; the parsing below replaces it
                                // with the top notice's title, or with 暂无数据.
                                mNoticeInfo.setText(noticeInfo);
                                JSONObject json = null;
                                try
                                {
                                    json = JSON.parseObject(noticeInfo);
                                }
                                catch (JSONException e)
                                {
                                    // 不是 JSON（如错误页面）时按无数据处理
                                }

                                // Code "1" marks success. For example, {"Code":"0"} or a non-JSON
                                // page leaves json unusable here and shows 暂无数据.
                                if (json != null && "1".equals(json.getString("Code")))
                                {
                                    mDatas = JSON.parseArray(json.getString("Result"), GetTopNoticeBean.class);
                                    // The first notice is the top one; with none, 暂无数据 is shown.
                                    if (mDatas != null && mDatas.size() > 0)
                                    {
                                        mNoticeInfo.setText(mDatas.get(0).getNoticeTitle());
                                    }
                                    else
                                    {
                                        mNoticeInfo.setText("暂无数据");
                                    }
                                }
                                else
                                {
                                    mNoticeInfo.setText("暂无数据");
                                }
                            }

                        }
                    });

                }
            }).start();
        }

    }

    /**
     * Has the public (View) signature that an android:onClick attribute needs, and slides the left
     * menu open.
     */
    public void showLeftMenu(View view)
    {
        getSlidingMenu().showMenu();
    }

    @Override
    public void onClick(View v)
    {
        // In this class, only the notice strip is registered with this listener.
        switch (v.getId())
        {
        case R.id.id_act_main_notice:
            Intent intent = new Intent(this, NoticeListActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
}
