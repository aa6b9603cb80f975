/*
 * Lists notice titles. The data list is typed as Object but holds NoticeListBean items, and each
 * row shows the title of the item at its position.
 */
package com.lorlaren.granity.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.bean.NoticeListBean;

import java.util.List;

/**
 * 新闻公告列表：每行一个标题
 */
public class NoticeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Object> data;

	public NoticeListAdapter(Context context, List<Object> mDatas, ListView mListView) {
		inflater = LayoutInflater.from(context);
		data = mDatas;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing. getItem and getView are only reached
		// for positions below this count.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notice_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.notice_item_title)).setText(((NoticeListBean) data.get(position)).getNoticeTitle());
		return convertView;
	}
}
