/*
 * Stand-in for the SlidingMenu library (not served): a layer over the activity's content that
 * holds the behind (menu) view. It is really in the window, hidden until showMenu(); no sliding,
 * touch modes or fading are drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private View mBehind;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setBehindContent(View behind) {
        removeAllViews();
        mBehind = behind;
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    /** The menu leaves this much of the content uncovered on the right. */
    public void setBehindOffsetRes(int resId) {
        int offset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
        mBehind.requestLayout();
    }

    public void setFadeDegree(float degree) {
    }

    public void showMenu() {
        setVisibility(View.VISIBLE);
        bringToFront();
    }
}
