/*
 * FrameLayout wrapping one ViewPager that pages through drawable IDs and advances on its own.
 * setLocalImageResources installs the IDs, the listener and a new adapter. startImageCycle
 * schedules mCycleTask on the view, which moves one page and reposts itself every CYCLE_DELAY ms
 * until pushImageCycle removes it. Each page is a new ImageView whose picture and clicks go to the
 * listener, so the listener must be set before pages are built.
 */
package com.lorlaren.granity.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlaren.granity.app.bean.ADInfo;

import java.util.ArrayList;

/**
 * 图片轮播：本地图片逐页自动切换，页面内容由监听器的 displayImage(int, ImageView) 填充
 */
public class ImageCycleView extends FrameLayout {

    /** 自动切换的间隔 */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    /**
     * Starts as an empty list so the adapter count and the cycle task work before any images are
     * set. setLocalImageResources later replaces the reference with the caller's list.
     */
    private ArrayList<Integer> mImageIds = new ArrayList<Integer>();
    private ImageCycleViewListener mListener;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mImageIds.size() > 1) {
                // The modulo wraps the last page back to the first; with 3 images the pages go 0,
                // 1, 2, 0. With one image no move is made, but the task still reposts.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageIds.size(), true);
            }
            // Reposting at the end keeps the cycle running at a fixed interval until
            // removeCallbacks cancels it.
            postDelayed(mCycleTask, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 装入本地图片资源
     */
    public void setLocalImageResources(ArrayList<Integer> imageIds, ImageCycleViewListener listener) {
        mImageIds = imageIds;
        mListener = listener;
        // A new adapter each time makes the pager rebuild every page from the new list.
        mViewPager.setAdapter(new CyclePagerAdapter());
    }

    /**
     * 开始轮播
     */
    public void startImageCycle() {
        // Removing any pending task first keeps repeated starts from stacking two cycles, which
        // would double the speed.
        pushImageCycle();
        postDelayed(mCycleTask, CYCLE_DELAY);
    }

    /**
     * 暂停轮播
     */
    public void pushImageCycle() {
        removeCallbacks(mCycleTask);
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // get returns an Integer, which unboxes to the int overload of displayImage; the
            // String overload does not apply.
            mListener.displayImage(mImageIds.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so the click reports the page this view was
                    // built for. The Integer unboxes to the int overload of onImageClick, not the
                    // ADInfo one.
                    mListener.onImageClick(mImageIds.get(position), position, imageView);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed as they leave the pager's range, and instantiateItem rebuilds them
            // when they come back.
            container.removeView((View) object);
        }
    }

    /**
     * 轮播回调
     */
    public interface ImageCycleViewListener {

        void onImageClick(ADInfo info, int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);

        void displayImage(int imageID, ImageView imageView);

        void onImageClick(int info, int postion, View imageView);
    }
}
