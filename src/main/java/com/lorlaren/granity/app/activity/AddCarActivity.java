/*
 * Screen for adding a car. The plate number and the logged-in user's ID from SystemContext are
 * posted through OkHttpClientManager, and the reply's Code decides the outcome. On Code "1" the
 * car list is flagged to reload and the screen closes. Any other code, or a network error, leaves
 * the screen open with a toast explaining why.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.lorlaren.granity.app.util.T;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加车辆：提交车牌号，成功后通知车辆列表重新加载并关闭
 */
public class AddCarActivity extends Activity implements View.OnClickListener {

	private ImageView ic_back;
	private TextView titleBarName;
	private EditText mCarNo;
	private Button mBtnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		mCarNo = (EditText) findViewById(R.id.id_act_add_car_no);
		mBtnAdd = (Button) findViewById(R.id.id_act_add_car_btn);
		titleBarName.setText("添加车辆");
		ic_back.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the add button share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.id_act_add_car_btn:
			addCar();
			break;
		default:
			break;
		}
	}

	private void addCar() {
		// Surrounding spaces are trimmed, so a plate of only spaces counts as empty and is refused
		// before any request is made.
		String carNo = mCarNo.getText().toString().trim();
		UserDataInfoBean bean = SystemContext.getInstance().getExtUserVo();
		if (TextUtils.isEmpty(carNo)) {
			T.showShort(this, "请输入车牌号");
			return;
		}
		// The form carries two fields, UserID and CarNo. OkHttpClientManager sends a null value as
		// an empty field.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", bean.getUserID());
		params.put("CarNo", carNo);
		OkHttpClientManager.postAsyn(Interface.AddCar, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// Runs on the main thread for connection failures and for non-2xx HTTP
						// replies alike.
						T.showShort(AddCarActivity.this, "网络错误");
					}

					@Override
					public void onResponse(String response) {
						JSONObject json = JSON.parseObject(response);
						// Message and Result are joined with no separator, and the toast is shown
						// whatever the Code.
						Toast.makeText(AddCarActivity.this, json.getString("Message") + json.getString("Result"),
								Toast.LENGTH_SHORT).show();
						// Writing the constant first makes a missing Code compare as false rather
						// than throw.
						if ("1".equals(json.getString("Code"))) {
							// 车辆列表回到前台时重新加载
							MyCarManagerActivity.setChange();
							finish();
						}
					}
				});
	}
}
