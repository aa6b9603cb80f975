/*
 * Feeds a ListView from which the user picks one car. Elements that are CarListBean objects get
 * the car row layout, and any other element gets a placeholder row sized to the list's measured
 * height. The row whose car ID equals the ID given to the constructor is drawn red and checked,
 * and binding it stores its position in the static currPosition. Tapping a row's checkbox stores
 * that row's position and finishes the hosting activity, so callers read the choice through
 * getPosition. The context passed in must be a ChooseCarActivity for that cast to succeed.
 */
package com.lorlaren.granity.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.activity.ChooseCarActivity;
import com.lorlaren.granity.app.bean.CarListBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;

import java.util.List;

/**
 * 选择车牌
 */
public class ChooseCarAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private Context context;
	private LayoutInflater inflater;
	private List<Object> data;
	private ListView listView;
	/**
	 * Car ID to mark as chosen; null or empty marks no row.
	 */
	private String CarID;

	private final int TYPE_DETAIL = 0;
	private final int TYPE_NODATA = 1;
	private final int VIEW_TYPE_COUNT = 2;

	/**
	 * Static, so every instance shares it and a new adapter starts with whatever the last one
	 * stored; only binding the matching row or a tap changes it.
	 */
	private static int currPosition = 256;// 256 表示无效位置

	public ChooseCarAdapter(Context context, List<Object> mDatas,
			ListView mListView, String CarID) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = mDatas;
		this.listView = mListView;
		this.CarID = CarID;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;

	}

	@Override
	public Object getItem(int position) {

		return data != null ? data.get(position) : null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		final Object itemData = getItem(position);

		// Any element that is not a CarListBean, null included, becomes a placeholder row; both
		// type values must stay below VIEW_TYPE_COUNT so the ListView recycles rows per type.
		return (itemData instanceof CarListBean) ? TYPE_DETAIL : TYPE_NODATA;

	}

	@Override
	public int getViewTypeCount() {

		return VIEW_TYPE_COUNT;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int type = getItemViewType(position);

		ViewHolder holder = null;

		NoDataViewHolder noDataHolder = null;

		// Because getViewTypeCount returns 2, a recycled view comes from a row of the same type,
		// so the tag cast below matches the holder stored here.
		if (convertView == null) {

			switch (type) {

			case TYPE_DETAIL:

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.item_car_manager, null);

				holder.selected_red = convertView
						.findViewById(R.id.selected_red);

				holder.checkBox = (ImageView) convertView
						.findViewById(R.id.checkBox);

				holder.car_name = (TextView) convertView
						.findViewById(R.id.car_name);

				convertView.setTag(holder);

				break;

			case TYPE_NODATA:

				noDataHolder = new NoDataViewHolder();

				convertView = View.inflate(SystemContext
						.getInstance().getContext(),
						R.layout.no_data_view_discover, null);

				noDataHolder.bg_layout = (LinearLayout) convertView;

				noDataHolder.bgIcon = (ImageView) convertView
						.findViewById(R.id.bgIcon);

				convertView.setTag(noDataHolder);

				break;

			default:
				break;

			}

		} else {

			switch (type) {

			case TYPE_DETAIL:

				holder = (ViewHolder) convertView.getTag();

				break;

			case TYPE_NODATA:

				noDataHolder = (NoDataViewHolder) convertView.getTag();

				break;

			default:
				break;

			}
		}

		switch (type) {

		case TYPE_DETAIL:

			final Object itemData = getItem(position);

			if (itemData instanceof CarListBean) {

				final CarListBean bean = (CarListBean) itemData;

				setItemDetails(holder, bean, position);
			}

			break;
		case TYPE_NODATA:

			// Stretches the placeholder to fill the list; this reads 0 if the list has not been
			// measured yet.
			final int height = listView.getMeasuredHeight();

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height);

			noDataHolder.bg_layout.setLayoutParams(params);

			noDataHolder.bgIcon.setBackgroundResource(0);

			break;
		default:
			break;
		}

		return convertView;

	}

	private void setItemDetails(final ViewHolder holder,
			final CarListBean bean, final int position) {

		// Every visible property is reset first because a recycled view may still show another
		// car's colour or check state.
		holder.car_name.setText(bean.getCarNo());

		holder.car_name.setTextColor(context.getResources().getColor(R.color.black));

		holder.checkBox.setSelected(false);

		holder.selected_red.setVisibility(View.INVISIBLE);// 是否默认;

		if (!TextUtils.isEmpty(CarID)) {
			if (CarID.equals(bean.getCarID())) {
				holder.checkBox.setSelected(true);
				holder.car_name.setTextColor(context.getResources().getColor(R.color.red));
				// Binding is what records the preselected row, so currPosition reflects it only
				// once that row has been drawn.
				setPosition(position);
			}
		}
		// A new listener is set on every bind so it captures this row's current position rather
		// than the one the recycled view last showed.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Stored before finishing so a reader of getPosition after the activity closes
				// sees the tapped row; tapping row 3 leaves currPosition 3.
				setPosition(position);

				((ChooseCarActivity) context).finish();

			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public int getPosition() {
		return currPosition;
	}

	public void setPosition(int position) {
		currPosition = position;
	}

	class ViewHolder {

		View selected_red;
		ImageView checkBox;
		TextView car_name;
	}

	class NoDataViewHolder {

		LinearLayout bg_layout;

		ImageView bgIcon;
	}

}
