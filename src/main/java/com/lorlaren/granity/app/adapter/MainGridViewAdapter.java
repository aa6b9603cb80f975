/*
 * Adapter that pairs two parallel lists, icon resource IDs and labels, by index and binds them
 * into one inflated item. Subclasses change only the item layout, through getItemLayout.
 */
package com.lorlaren.granity.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;

import java.util.List;

/**
 * 首页功能格子：图标和文字按位置一一对应
 */
public class MainGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Integer> mImgs;
	private List<String> mTxts;

	public MainGridViewAdapter(Context context, List<Integer> mImgs, List<String> mTxts) {
		this.mInflater = LayoutInflater.from(context);
		this.mImgs = mImgs;
		this.mTxts = mTxts;
	}

	/**
	 * 每一项的布局，需含 id_item_img 和 id_item_txt
	 */
	protected int getItemLayout() {
		return R.layout.item_main_grid;
	}

	@Override
	public int getCount() {
		// The count comes from the label list, so the icon list must be at least as long, or
		// getView fails for the extra positions.
		return mTxts.size();
	}

	@Override
	public Object getItem(int position) {
		return mTxts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation. Both views are rebound every time, so a reused row never
		// keeps the previous position's icon or text.
		if (convertView == null) {
			convertView = mInflater.inflate(getItemLayout(), parent, false);
		}
		((ImageView) convertView.findViewById(R.id.id_item_img)).setImageResource(mImgs.get(position));
		((TextView) convertView.findViewById(R.id.id_item_txt)).setText(mTxts.get(position));
		return convertView;
	}
}
