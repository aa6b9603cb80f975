// Stand-in for the AMap SDK's AMapNaviView: the navigation screen's view, a FrameLayout usable from
// layout XML; the real SDK cannot be had here.
//
// It draws no map. Its one child is a TextView that shows the latest navigation text from AMapNavi
// (onGetNavigationText); the view listens to AMapNavi from onCreate until onDestroy.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AMapNaviView extends FrameLayout {

    private TextView mTextView;

    private final AMapNaviListener mListener = new AMapNaviListener() {
        @Override
        public void onGetNavigationText(int type, String text) {
            mTextView.setText(text);
        }
    };

    public AMapNaviView(Context context) {
        super(context);
        init();
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(0x2B, 0x3A, 0x4A));
        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void onCreate(Bundle savedInstanceState) {
        AMapNavi.getInstance(getContext()).setAMapNaviListener(mListener);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        AMapNavi.getInstance(getContext()).removeAMapNaviListener(mListener);
    }
}
