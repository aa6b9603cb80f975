/*
 * Shows the current user's real name, sex, phone and address, taken from the bean stored in
 * SystemContext. The right top-bar button opens ChangeInfoActivity for a result. When that screen
 * returns an intent whose isInfoChanged extra is true, the bean is read again and init refills the
 * fields.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyInfoActivity extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.id_top_bar_left)
	private CheckBox mCheckLeft;
	@ViewInject(R.id.id_top_bar_center)
	private CheckBox mCheckCenter;
	@ViewInject(R.id.id_top_bar_right)
	private CheckBox mCheckRight;
	
	@ViewInject(R.id.id_act_my_info_name)
	private TextView mTxtName;
	@ViewInject(R.id.id_act_my_info_sex)
	private TextView mTxtSex;
	@ViewInject(R.id.id_act_my_info_phone)
	private TextView mTxtPhone;
	@ViewInject(R.id.id_act_my_info_address)
	private TextView mTxtAddress;
	
	/**
	 * Request code 0x0111 (273). onActivityResult checks for it to recognise the edit screen's
	 * answer.
	 */
	public static int MY_INFO_REQUEST = 0x0111;
	
	private UserDataInfoBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// Fills the @ViewInject fields from the layout. It must follow setContentView and come
		// before initTopBar, which uses those fields.
		ViewUtils.inject(this);
		bean = SystemContext.getInstance().getExtUserVo();
		initTopBar();
		init();
	}

	private void initTopBar(){
		mCheckLeft.setBackgroundResource(R.drawable.my_arrow_left);
		mCheckCenter.setText("个人资料");
		mCheckLeft.setOnClickListener(this);
		mCheckLeft.setTextColor(getResources().getColor(R.color.white));
		
		mCheckRight.setBackgroundResource(R.drawable.my_info_right);
		mCheckRight.setOnClickListener(this);
		// Shrinks the right button to 60% on both axes.
		mCheckRight.setScaleX(0.6f);
		mCheckRight.setScaleY(0.6f);
	}
	
	private void init(){
		// With no bean, the fields keep their layout text. An empty value also skips its field, so
		// after an edit an emptied value leaves the previous text in place.
		if(bean == null){
			return;
		}
		String name = bean.getUserRealName();
		String sex = bean.getUserSex();
		// The phone row shows the bean's user name value.
		String phone = bean.getUserName();
		String address = bean.getUserAddress();
		if(!TextUtils.isEmpty(name)){
			mTxtName.setText(name);
		}
		if(!TextUtils.isEmpty(sex)){
			mTxtSex.setText(sex);
		}
		if(!TextUtils.isEmpty(phone)){
			mTxtPhone.setText(phone);
		}
		if(!TextUtils.isEmpty(address)){
			mTxtAddress.setText(address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_top_bar_left:
			finish();
			break;
		case R.id.id_top_bar_right:
			Intent intent = new Intent(this,ChangeInfoActivity.class);
			startActivityForResult(intent, MY_INFO_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent is ignored, and the result code is not checked. Only the isInfoChanged
		// extra decides whether to reload.
		if(requestCode == MY_INFO_REQUEST && data != null){
			boolean b = data.getBooleanExtra("isInfoChanged", false);
			if(b){
				System.out.println("changed bean----->"+bean);
				bean = SystemContext.getInstance().getExtUserVo();
				init();
			}
		}
	}
}
