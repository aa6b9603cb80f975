/*
 * Adapter for parking lots. Each item in the Object-typed list is a ParkListBean, shown as name,
 * address, free spaces and distance in kilometres. A null list shows as empty, and recycled rows
 * are rebound in full.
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
import com.lorlaren.granity.app.bean.ParkListBean;

import java.util.List;

/**
 * 停车场列表：名称、地址、空位和距离
 */
public class ParkListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Object> data;

	public ParkListAdapter(Context context, List<Object> mDatas, ListView mListView) {
		inflater = LayoutInflater.from(context);
		data = mDatas;
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.item_park_list, parent, false);
		}
		// The cast means every item in the list must be a ParkListBean.
		ParkListBean bean = (ParkListBean) data.get(position);
		((TextView) convertView.findViewById(R.id.park_item_name)).setText(bean.getParkingName());
		((TextView) convertView.findViewById(R.id.park_item_address)).setText(bean.getParkingAddress());
		((TextView) convertView.findViewById(R.id.park_item_free)).setText("空位：" + bean.getParkingAvalibleNum());
		// 负数距离表示未知
		double dis = Double.parseDouble(bean.getDistance());
		((TextView) convertView.findViewById(R.id.park_item_distance)).setText(dis < 0 ? "未知" : dis + "千米");
		return convertView;
	}
}
