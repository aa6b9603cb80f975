/*
 * Static help screen: it shows the help layout, titles the shared top bar, and closes when the
 * bar's back arrow is tapped.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;

/**
 * 帮助
 */
public class HelpActivity extends Activity {

	private ImageView ic_back;
	private TextView titleBarName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// top_left and top_middle are the shared title bar's back arrow and title, the same ids
		// the other screens use.
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		titleBarName.setText("帮助");

		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
