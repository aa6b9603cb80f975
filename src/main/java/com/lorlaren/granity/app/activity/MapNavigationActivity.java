/*
 * Hosts the AMap navigation view for a route already calculated on the shared AMapNavi instance.
 * onCreate starts GPS navigation at once. Each Activity lifecycle step is forwarded to the map
 * view. Leaving by either the title-bar arrow or the system back key first stops navigation and
 * the TTSController's speech, so no prompts carry on after the screen closes.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.util.TTSController;

/**
 * 导航界面：MyMapActivity 算好驾车路线后打开，显示导航视图并开始导航。
 */
public class MapNavigationActivity extends Activity
{
    private ImageView ic_back;
    private TextView titleBarName;
    private AMapNaviView mAMapNaviView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_navigation);

        ic_back = (ImageView) findViewById(R.id.top_left);
        titleBarName = (TextView) findViewById(R.id.top_middle);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // 导航视图要跟着 Activity 的生命周期走
        mAMapNaviView.onCreate(savedInstanceState);

        titleBarName.setText("导航");
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNavi();
                finish();
            }
        });

        // 按 MyMapActivity 算好的路线开始导航
        if (!AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode)) {
            // A false return is reported only by this toast; the screen stays open.
            Toast.makeText(this, "没有可导航的路线", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy are mirrored onto the map view so its rendering and
        // resources follow the screen.
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stopping before super.onBackPressed makes the system back key behave like the title-bar
        // arrow.
        stopNavi();
        super.onBackPressed();
    }

    /**
     * 停止导航和语音播报
     */
    private void stopNavi() {
        AMapNavi.getInstance(this).stopNavi();
        TTSController.getInstance(this).stopSpeaking();
    }
}
