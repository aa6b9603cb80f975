/*
 * Builds the left slide menu: a header with the user's avatar and a text line, and a four-row list
 * whose rows open bookings, the personal centre, the car manager and the about page. The current
 * user is fetched from SystemContext in onResume and kept in bean. Rows 0 and 2 and the avatar
 * check that bean has a non-empty user ID, and otherwise offer the login screen. Login is started
 * for result with request code 272, and onActivityResult refreshes the header text from the stored
 * user name.
 */
package com.lorlaren.granity.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.activity.AboutGranityActivity;
import com.lorlaren.granity.app.activity.LoginActivity;
import com.lorlaren.granity.app.activity.MineActivity;
import com.lorlaren.granity.app.activity.MyCarManagerActivity;
import com.lorlaren.granity.app.activity.MyOrdersListActivity;
import com.lorlaren.granity.app.adapter.LeftMenuAdapter;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.constanct.AppConstant;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.SPUtils;
import com.terence.widget.CircularImageView;

import java.util.Arrays;
import java.util.List;

/**
 * 描述：左侧菜单展示的碎片
 */
public class MenuLeftFragment extends Fragment implements View.OnClickListener {
    //用户头像和电话
    private CircularImageView mHead;
    private TextView mUserPhone;

    /**
     * Row icons: the icon at index i belongs to the label at index i in mCategories, so both lists
     * must keep the same length and order.
     */
    private List<Integer> mImgs;
    private List<String> mCategories;
    private ListView mListView;
    private LeftMenuAdapter mLeftMenuAdapter;
    private View mView;

    /**
     * 当前用户信息
     */
    private UserDataInfoBean bean;
    /**
     * 登陆页
     */
    public static final int MENU_LEFT_FRAGMENT_REQUEST_CODE = 272;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * 初始化数据资源
         */
        super.onCreate(savedInstanceState);
        // Both lists are fixed-size lists from Arrays.asList, and the adapter receives these same
        // references; the order of the rows here is what positions 0 to 3 in onItemClick refer to.
        mImgs = Arrays.asList(R.drawable.menu_item_one, R.drawable.menu_item_two, R.drawable.menu_item_three, R.drawable.menu_item_four);
        mCategories = Arrays.asList("我的预定", "个人中心", "我的车辆", "关于我们");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.left_menu, container, false);
        mHead = (CircularImageView) mView.findViewById(R.id.id_menu_head);
        mHead.setOnClickListener(this);

        //用户电话
        mUserPhone = (TextView) mView.findViewById(R.id.id_menu_user_phone);

        mListView = (ListView) mView.findViewById(R.id.id_listview_categories);
        mLeftMenuAdapter = new LeftMenuAdapter(getActivity(), mImgs, mCategories);
        mListView.setAdapter(mLeftMenuAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Positions follow mCategories: 0 bookings, 1 personal centre, 2 cars, 3 about;
                // any other position does nothing.
                if (pos == 0) {
                    // bean is only refreshed in onResume, so this login check reflects the user as
                    // of the last resume.
                    if (bean != null && !TextUtils.isEmpty(bean.getUserID())) {
                        /**
                         * 跳转至预约页
                         */
                        Intent intentP = new Intent(getActivity(), MyOrdersListActivity.class);
                        getActivity().startActivity(intentP);
                    } else {
                        // When not logged in, a dialog offers to log in; cancel just dismisses it
                        // and nothing else happens.
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("温馨提示")
                                .setMessage("亲，您还没有登录噢")
                                .setPositiveButton("马上去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        intent.putExtra("flag","Home");
                                        // Called on the fragment rather than the activity, so the
                                        // result comes back to this fragment's onActivityResult
                                        // with request code 272.
                                        startActivityForResult(intent, MENU_LEFT_FRAGMENT_REQUEST_CODE);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                } else if (pos == 1) {
                    //个人中心
                    Intent intent = new Intent(getActivity(), MineActivity.class);
                    // The personal centre opens without a login check, unlike rows 0 and 2.
                    getActivity().startActivity(intent);
                } else if (pos == 2) {
                    //我的车辆
                    if (bean != null && !TextUtils.isEmpty(bean.getUserID())) {
                        /**
                         * 跳转至我的车辆管理
                         */
                        Intent intentCar = new Intent(getActivity(), MyCarManagerActivity.class);
                        getActivity().startActivity(intentCar);
                    } else {
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("温馨提示")
                                .setMessage("亲，您还没有登录噢")
                                .setPositiveButton("马上去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        // The same "flag" extra with "Home" is sent by every login
                                        // launch in this class.
                                        intent.putExtra("flag","Home");
                                        startActivityForResult(intent, MENU_LEFT_FRAGMENT_REQUEST_CODE);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                } else if (pos == 3) {
                    //关于我们
                    Intent intentA = new Intent(getActivity(), AboutGranityActivity.class);
                    getActivity().startActivity(intentA);
                }
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 初始化用户信息
         */
        bean = SystemContext.getInstance().getExtUserVo();
        // getExtUserVo returns null when no user ID is stored, so a logged-out user lands in the
        // else branch and the header asks them to log in.
        if (bean != null && !bean.getUserID().equals("")) {
            // The header shows the user name, the same value onActivityResult reads back under
            // SP_USER_NAME.
            mUserPhone.setText(bean.getUserName());
        } else {
            mUserPhone.setText("请先登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_menu_head:
                // Same login test as rows 0 and 2: if the user is logged in the personal centre
                // opens, otherwise login is started for result.
                if (bean != null && !TextUtils.isEmpty(bean.getUserID())) {
                    //已经登陆 跳转至个人中心
                    Intent intent = new Intent(getActivity(), MineActivity.class);
                    startActivity(intent);
                } else {
                    //登陆
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("flag","Home");
                    startActivityForResult(intent, MENU_LEFT_FRAGMENT_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登陆页面的回调方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login launched here with code 272 is handled, and only when the activity
        // returned an Intent; resultCode is not checked, so any returned data triggers the
        // refresh.
        if (requestCode == MENU_LEFT_FRAGMENT_REQUEST_CODE && data != null) {
            // Reads the user-name preference with an empty-string default, so the header goes
            // blank if none was stored; bean itself is left unchanged until the next onResume.
            String phone = (String) SPUtils.get(getActivity(), AppConstant.UserLoginInfo.SP_USER_NAME, "");
            mUserPhone.setText(phone);
        }
    }
}
