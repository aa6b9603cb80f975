/*
 * Shows the about screen: it titles the bar, sizes the background image to a square as wide as the
 * screen, and closes the screen when the back icon is tapped.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;

public class AboutGranityActivity extends Activity {

	private ImageView ic_back;
	private TextView titleBarName;
	private ImageView mImgView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		mImgView=(ImageView) findViewById(R.id.about_bg);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		  
		int width = wm.getDefaultDisplay().getWidth();  
		  
		// 背景图按屏幕宽度显示为正方形
		mImgView.getLayoutParams().width = width;
		
		mImgView.getLayoutParams().height=width;
		  
		// The layout params were changed in place, so a new layout pass is requested to apply
		// them.
		mImgView.requestLayout();
		titleBarName.setText("关于");
		
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only ends this activity and sets no result.
				finish();

			}
		});

	}

}
