/*
 * Shows the user's cars as a list where one car can be checked and the default car, whose
 * carIfDefault is "1", is marked. Check state lives in each CarListBean's click and cancel-default
 * flags. setItemDetails derives colours and checks from those flags on every bind, and a checkbox
 * tap rewrites the flags and the tracked positions, then calls notifyDataSetChanged on
 * MyCarManagerActivity.adapter so rows are rebound. currPosition, prePosition and clickPosition
 * are static and shared by every instance, while defaultPosition belongs to one instance and is
 * set only when the default row is bound. Elements that are not CarListBean objects become a
 * placeholder row as tall as the list, and 256 means no position for all four trackers.
 */
package com.lorlaren.granity.app.adapter;

import android.content.Context;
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
import com.lorlaren.granity.app.activity.MyCarManagerActivity;
import com.lorlaren.granity.app.bean.CarListBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;

import java.util.List;

public class MyCarListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	private Context context;
	private LayoutInflater inflater;
	private List<Object> data;
	private ListView listView;
	
    private final int TYPE_DETAIL = 0;
    
    private final int TYPE_NODATA = 1;
        
    private final int VIEW_TYPE_COUNT = 2;
    
    // 256 表示无效位置
    private static int prePosition=256;//上一次点击的位置
    private static int currPosition=256;//当前位置
    private static int clickPosition=256;//最近一次点击的位置
    
    /**
     * Holds 256 until the default car's row is bound, so a tap made before that row has been drawn
     * leaves the default flag untouched.
     */
    private int defaultPosition = 256;
    
	public MyCarListAdapter(Context context, List<Object> mDatas,ListView mListView) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = mDatas;
		this.listView = mListView;
	}
	
	@Override
	public int getCount() {
		return data != null?data.size():0;

	}

	@Override
	public Object getItem(int position) {

		return data != null? data.get(position):null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public int getItemViewType(int position) {
		
		final Object itemData = getItem(position);
		
		// Any element that is not a CarListBean, null included, gets the placeholder type.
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
		
		// getViewTypeCount returns 2, so a recycled view comes from a row of the same type and the
		// tag casts below match.
		if(convertView == null){
			
			switch(type){
			
			 case TYPE_DETAIL:
				 
				holder = new ViewHolder();
					
				convertView = inflater.inflate(R.layout.item_car_manager,null);
				
				holder.selected_red = convertView.findViewById(R.id.selected_red);
				
				holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
				
				holder.car_name = (TextView) convertView.findViewById(R.id.car_name);
				
				convertView.setTag(holder);		
				
				break;
				
             case TYPE_NODATA:
				 
				 noDataHolder = new NoDataViewHolder();
				
				convertView = View
						.inflate(SystemContext.getInstance().getContext(),
								R.layout.no_data_view_discover,null);
				
				noDataHolder.bg_layout  = (LinearLayout) convertView;
				
				noDataHolder.bgIcon = (ImageView) convertView.findViewById(R.id.bgIcon);
				
				convertView.setTag(noDataHolder);
				
				break;
				
				default:
					break;

			}
		}else{
			
			switch(type){
			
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
		
		switch(type){
			
			 case TYPE_DETAIL:
				 
				final Object itemData = getItem(position);
				
				if(itemData instanceof CarListBean){
					
					final CarListBean bean = (CarListBean) itemData;
					
					setItemDetails(holder, bean, position);
				}
				
				break;
	         case TYPE_NODATA:
	        	 
	            // Makes the placeholder fill the list; the height is 0 before the list is
	            // measured.
	            final int height = listView.getMeasuredHeight();
					
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
					 
				noDataHolder.bg_layout.setLayoutParams(params);		
					
				noDataHolder.bgIcon.setBackgroundResource(0);
					
				break;
			default:
				break;
		 }
		return convertView;
		
	}
	
	/**
	 * Colour, check and marker are reset before the flags are applied because the view may be
	 * recycled from another car.
	 */
	private void setItemDetails(final ViewHolder holder, final CarListBean bean, final int position) {
		
		holder.car_name.setText(bean.getCarNo());//车牌号码
		
		holder.car_name.setTextColor(context.getResources().getColor(R.color.black));
		
		holder.checkBox.setSelected(false);
		
		holder.selected_red.setVisibility(View.INVISIBLE);//是否默认;
		
		if(bean.isClick()){//是否选中
			
			holder.car_name.setTextColor(context.getResources().getColor(R.color.red));
			
			holder.checkBox.setSelected(true);
			
			// Binding sets currPosition, so when a clicked row and a non-cancelled default row are
			// both bound, the one bound last decides its value.
			setPosition(position);
			
		}else{
			
			holder.checkBox.setSelected(false);
		}
		
		// For the default car ("1"), the checkbox follows the cancel flag unless the row is
		// clicked. The name is always red and the marker always shown. While it is not cancelled
		// the default car is also the current position.
		if("1".equals(bean.getCarIfDefault())){//默认         
			if(bean.isCancelDefalut()){//取消默认
				holder.checkBox.setSelected(false);
			}else{
				holder.checkBox.setSelected(true);
			}
			
			if(bean.isClick()){//选中则保持选中
				holder.checkBox.setSelected(true);
			}
			
			holder.car_name.setTextColor(context.getResources().getColor(R.color.red));
			
			holder.selected_red.setVisibility(View.VISIBLE);
			
			// Recorded here so a later tap on another row can find the default bean and cancel it.
			defaultPosition = position;	
			
			if(!bean.isCancelDefalut()){
				setPosition(position);
			}
		}

			// The listener is replaced on each bind and captures holder and position, so it acts
			// on the row as it is bound now.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						
					// Example: taps on unselected rows 2 and then 5 leave clickPosition 5 and
					// prePosition 2. Row 2 is then unclicked, and the default car, if any, is
					// unchecked.
					if(!holder.checkBox.isSelected()){//记录上一次选择的位置
						
						holder.checkBox.setSelected(true);
						
						((CarListBean)data.get(position)).setClick(true);
						
						prePosition = clickPosition;
						clickPosition =position;
						
						holder.car_name.setTextColor(context.getResources().getColor(R.color.red));
						
						// Checking another car sets the default bean's cancel flag, so on redraw
						// the default row loses its check but stays red and marked.
						if(defaultPosition != 256){
							((CarListBean)data.get(defaultPosition)).setCancelDefalut(true);//取消默认
						}
						
						// Clears the previously clicked bean so only the newest tap keeps its
						// click flag; 256 means there was no earlier tap.
						if(prePosition != 256){
							((CarListBean)data.get(prePosition)).setClick(false);
						}

					   setPosition(position);//当前点击位置
					
					  // Rebinding through this static adapter lets the bound rows reread the flags
					  // changed above.
					  MyCarManagerActivity.adapter.notifyDataSetChanged();
					  
					}else{
						
						((CarListBean)data.get(position)).setClick(false);
						
						// Deselecting resets currPosition, clickPosition, prePosition and
						// defaultPosition to 256, so selecting this row again keeps it selected.
						holder.checkBox.setSelected(false);
						
						setPosition(256);
						
						setClickPosition(256);
						
						resetPrePosition();//上一次位置置为无效
						
						resetDefaultPosition();
						
						holder.car_name.setTextColor(context.getResources().getColor(R.color.black));
						
						MyCarManagerActivity.adapter.notifyDataSetChanged();
					}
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
	
	/**
	 * Returns 256 when no row is current, for example right after a deselect.
	 */
	public int getPosition(){
		return currPosition;
	}
	
	public void setPosition(int position){
		currPosition = position;
	}
	
	/**
	 * Used by the deselect branch of the tap handler to put the tracked positions back to 256.
	 */
	public void setClickPosition(int position){
		clickPosition = position;
	}
	
	public void resetPrePosition(){
		prePosition = 256; 
	}
	
	public void resetDefaultPosition(){
		defaultPosition = 256; 
	}
	
	class ViewHolder{
		
		View selected_red;
		ImageView checkBox;
		TextView car_name;
	}

	class NoDataViewHolder{
		
        LinearLayout bg_layout;

        ImageView bgIcon;
	}
	
}
