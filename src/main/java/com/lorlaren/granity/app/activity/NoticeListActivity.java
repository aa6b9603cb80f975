/*
 * Shows a paged list of notices fetched from the server with pull-to-refresh, and opens a detail
 * screen for a tapped item. onCreate builds the views and calls autoRefresh, which loads page 1.
 * Pulling down reloads page 1, and pulling up appends the next page, both through searchHomeList.
 * The static listData backs the adapter, while pageIndex, hasMoreData and isGetHomeListData carry
 * paging state from one request to the next. Each answer ends in refreshComplete, which stops the
 * spinner and restores both pull directions.
 */
package com.lorlaren.granity.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlaren.granity.app.R;
import com.lorlaren.granity.app.adapter.NoticeListAdapter;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.NoticeListBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.DateUtil;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻公告
 * 
 */
public class NoticeListActivity extends Activity {
	private Context context;
	private PullToRefreshListView refreshListView;
	// 定义全局变量
	// 初始页面加载序号
	private final static int INIT_PAGE_INDEX = 1;
	// 分页页面序号
	private int pageIndex = INIT_PAGE_INDEX;
	/**
	 * Static, so the loaded notices outlive this activity and are shared by every instance of it;
	 * the click listener casts its entries back to NoticeListBean.
	 */
	public static List<Object> listData = new ArrayList<Object>();
	private NoticeListAdapter adapter;
	// 是否有更多数据
	private boolean hasMoreData = true;

	private ImageView ic_back;
	private TextView titleBarName;

	// 获取数据
	private boolean isGetHomeListData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		context = this;
		SystemContext.getInstance().init(context);
		initView();
		initListView();
		initEvent();
		autoRefresh();
	}

	@SuppressLint("NewApi")
	private void initView() {
		ic_back = (ImageView) findViewById(R.id.top_left);
		titleBarName = (TextView) findViewById(R.id.top_middle);
		titleBarName.setText("新闻公告");

	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.notice_listview);
		refreshListView.setMode(Mode.BOTH);
		final ILoadingLayout headerLabels = refreshListView
				.getLoadingLayoutProxy(true, false);
		final ILoadingLayout footerLabels = refreshListView
				.getLoadingLayoutProxy(false, true);

		// 设置header最近的更新time
		headerLabels.setLastUpdatedLabel(DateUtil.getFormatRefreshDate());
		footerLabels.setPullLabel("加载更多");
		footerLabels.setRefreshingLabel("加载中...");
		footerLabels
				.setReleaseLabel("松开后加载");
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(DateUtil.getFormatRefreshDate());
				// Going back to page 1 together with isClear true replaces the whole list instead
				// of appending to it.
				pageIndex = INIT_PAGE_INDEX;
				searchHomeList(true);// 重新获取首页数据
			}

			// 加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After an empty page or a failed request, no request is made. GetDataTask only
				// closes the footer spinner after a short wait.
				if (hasMoreData) {
					searchHomeList(false);
				} else {
					new GetDataTask().execute();
				}
			}
		});
		adapter = new NoticeListAdapter(context, listData,
				refreshListView.getRefreshableView());
		refreshListView.setAdapter(adapter);
	}

	/**
	 * 设置返回和列表点击事件
	 */
	private void initEvent() {
		ic_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoticeListActivity.this,NoticeInfoActivity.class);
				// List positions are one ahead of listData indices: position 1 maps to index 0.
				intent.putExtra("NoticeContent", ((NoticeListBean) listData.get(position-1))
						.getNoticeContent());
				intent.putExtra("NoticeTitle", ((NoticeListBean) listData.get(position-1))
						.getNoticeTitle());
				NoticeListActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 获取后台的数据
	 * 
	 * @param isClear
	 *            是否清除原有的数据
	 */
	public void searchHomeList(final boolean isClear) {
		if (!isGetHomeListData) {
			isGetHomeListData = true;
			// The page number is read before the request, and pageIndex only advances when a
			// non-empty page comes back.
			final String pageNumber = String.valueOf(pageIndex);
			SystemContext.getInstance().getExtUserVo();

			Map<String, String> params = new HashMap<String, String>();
			params.put("PageNum", pageNumber);

			OkHttpClientManager.postAsyn(Interface.GetNoticeList, params,new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					isGetHomeListData = false;
					// A failure stops further pull-up loading until the next refresh. On a
					// refresh, the old list is also emptied.
					hasMoreData = false;
					refreshComplete();
					if (isClear) {
						listData.clear();
						addNullData();
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onResponse(String response) {

					boolean hasMoreResult = false;
					isGetHomeListData = false;
					refreshComplete();

					JSONObject json = JSON.parseObject(response);
					String Code = json.getString("Code");
					// Only Code "1" changes the list; any other code shows Message and Result
					// joined in a toast, leaving the data as it was.
					if ("1".equals(Code)) {
						List<NoticeListBean> list = JSON.parseArray(
								json.getString("Result"), NoticeListBean.class);
						if (isClear) {
							listData.clear();
							listData.addAll(list);
						} else {
							listData.addAll(list);
						}
						addNullData();
						adapter.notifyDataSetChanged();
						// 是否有更多数据
						hasMoreResult = list != null && list.size() > 0;
						hasMoreData = hasMoreResult;
						if (hasMoreResult) {
							// 增加页码
							pageIndex++;
						}
					} else {
						Toast.makeText(context,
								json.getString("Message")
										+ json.getString("Result"),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void addNullData() {
	}

	// 自动刷新
	public void autoRefresh() {
		if (refreshListView != null) {
			// Reset so that an automatic refresh can load more pages again after an earlier empty
			// page or failure.
			hasMoreData = true;
			// PULL_FROM_START shows the header spinner; setRefreshing runs no listener, so the
			// first page is loaded here as onPullDownToRefresh does. refreshComplete restores BOTH.
			refreshListView.setMode(Mode.PULL_FROM_START);
			refreshListView.setRefreshing(true);
			pageIndex = INIT_PAGE_INDEX;
			searchHomeList(true);
		}
	}

	/**
	 * 刷新完状态
	 */
	private void refreshComplete() {
		if (refreshListView != null) {
			// Stops whichever header or footer spinner is showing. A null check guards against
			// calls that arrive before initListView has run.
			refreshListView.onRefreshComplete();
			// 刷新完成后 显示模式
			refreshListView.setMode(Mode.BOTH);
		}
	}

	/**
	 * 加载更多异步任务
	 * 
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Makes no request. It waits about a second off the UI thread, then onPostExecute, which
		 * runs on the UI thread, closes the footer spinner so the pull-up gesture ends.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// An interrupt only shortens the wait; the result is null either way and is never
				// read.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 返回刷新完成
			refreshComplete();
			super.onPostExecute(result);
		}
	}

}
