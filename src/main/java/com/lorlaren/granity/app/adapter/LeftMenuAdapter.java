/*
 * Reuses MainGridViewAdapter's icon-and-text binding by position and swaps in only the row layout.
 * That layout must carry the same two view ids.
 */
package com.lorlaren.granity.app.adapter;

import android.content.Context;

import com.lorlaren.granity.app.R;

import java.util.List;

/**
 * 左侧菜单：图标在左、文字在右的一行
 */
public class LeftMenuAdapter extends MainGridViewAdapter {

	public LeftMenuAdapter(Context context, List<Integer> mImgs, List<String> mCategories) {
		super(context, mImgs, mCategories);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.item_left_menu;
	}
}
