/*
 * Shows the "我的" screen, with a top button holding the stored user name or a login prompt, account
 * and password items, and an exit button. When the "uid" preference is empty, the top button opens
 * LoginActivity for a result with flag "Mine"; otherwise it opens MyInfoActivity. onActivityResult
 * handles a reply carrying isLogined true by refreshing the button text from "u_name" and
 * re-reading the SystemContext user that LoginActivity stored. The account and password items open
 * their screens only when that user is set.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.fragment.dialog.LoginDialogFragment;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.SPUtils;
import com.lorlaren.granity.app.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineActivity extends Activity implements View.OnClickListener
{
    private LoginDialogFragment       mLoginDialogFragment;
    @ViewInject(R.id.id_frag_mine_btn)
    private Button                    mTop;

    @ViewInject(R.id.id_top_bar_left)
    private CheckBox                  mCheckLeft;

    @ViewInject(R.id.id_top_bar_center)
    private CheckBox                  mCheckCenter;

    @ViewInject(R.id.id_act_mine_exit_btn)
    private Button                    mBtnExit;

    @ViewInject(R.id.id_frag_mine_item_one)
    private LinearLayout              mLinearAccount;
    @ViewInject(R.id.id_frag_mine_item_two)
    private LinearLayout              mLinearPwd;

    private UserDataInfoBean          bean;

    /**
     * 0x0110 is 272; onActivityResult compares against it.
     */
    public static final int           MINE_ACTIVITY_REQUEST_CODE = 0x0110;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        ViewUtils.inject(this);
        // Captured here and again after a login from this screen; the account and password items
        // check this snapshot, while the top button checks the "uid" preference.
        bean = SystemContext.getInstance().getExtUserVo();
        initTopBar();
        init();
    }

    /**
     * 初始化标题
     */
    private void initTopBar()
    {
        mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
        mCheckCenter.setText("我的");
        mCheckLeft.setOnClickListener(this);
        // The label depends on the "uid" preference, with "u_name" as the text once logged in. For
        // example, an empty uid shows 请先登录 whatever u_name holds.
        if (TextUtils.isEmpty((String) SPUtils.get(MineActivity.this, "uid", "")))
        {
            mTop.setText("请先登录");
        }
        else
        {
            mTop.setText((String) SPUtils.get(MineActivity.this, "u_name", ""));
        }

    }

    private void init()
    {
        mTop.setOnClickListener(this);
        mLinearAccount.setOnClickListener(this);
        mLinearPwd.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        Intent intentL;
        Intent intentP;
        Intent intentE;
        switch (v.getId())
        {
        case R.id.id_frag_mine_btn:
            // 登陆 ，如果已登录直接显示账号信息
            if (TextUtils.isEmpty((String) SPUtils.get(MineActivity.this, "uid", "")))
            {
                intentL = new Intent(MineActivity.this, LoginActivity.class);
                // The "Mine" flag makes LoginActivity reply with MINE_ACTIVITY_REQUEST_CODE, which
                // onActivityResult matches against.
                intentL.putExtra("flag", "Mine");
                startActivityForResult(intentL, MINE_ACTIVITY_REQUEST_CODE);
            }
            else
            {
                intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.id_frag_mine_item_one:
            // 我的账户
            if (bean == null)
            {
                T.showShort(MineActivity.this, "请先登录");
            }
            else
            {
                intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.id_frag_mine_item_two:
            if (bean == null)
            {
                T.showShort(MineActivity.this, "请先登录");
            }
            else
            {
                // 修改密码
                intentP = new Intent(this, ChangePasswordActivity.class);
                startActivity(intentP);
            }
            break;
        case R.id.id_act_mine_exit_btn:
            // 退出
            SystemContext.getInstance().setExtUserVo(null);
            intentE = new Intent(MineActivity.this, HomeActivity.class);
            startActivity(intentE);
            break;
        case R.id.id_top_bar_left:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or a flag mismatch gives null data, which leaves the button and bean
        // unchanged.
        if (requestCode == MINE_ACTIVITY_REQUEST_CODE)
        {
            if (data != null)
            {
                boolean isLogined = data.getBooleanExtra("isLogined", false);

                if (isLogined)
                {

                    String userName = (String) SPUtils.get(MineActivity.this, "u_name", "");
                    mTop.setText(userName);
                    bean = SystemContext.getInstance().getExtUserVo();
                }
            }
        }
    }
}
