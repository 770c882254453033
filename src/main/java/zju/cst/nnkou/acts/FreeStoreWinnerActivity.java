/*
 * Shows a paged winner list with pull-to-refresh for the id passed as the "id" extra.
 * GetWinnerListsTask sends the shared mPage field, and its onPostExecute replaces the adapter data
 * for page 1 or appends later pages. The footer view also serves as the "more pages" flag: it is
 * visible only while pages remain. The scroll listener loads the next page only when the footer is
 * visible and mLoading is false.
 */
package zju.cst.nnkou.acts;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.WinnerListAdapter;
import zju.cst.nnkou.bean.WinnerList;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

public class FreeStoreWinnerActivity extends BaseActivity {
	
	private Dialog mDialog;
	private PTRListView listView;
	WinnerListAdapter adapter;
	ArrayList<WinnerList.Data> datas;
	private View mFooterView;
	private int mVisibleLastIndex = 0;   //最后的可视项索引
	private long mPage = 1;
	/**
	 * Total page count, the rounded-up item count over 20. It stays 0 until a non-empty page
	 * arrives.
	 */
	private long mPages = 0;
	/**
	 * Set before a next-page request and cleared in onPostExecute, so repeated scroll-state
	 * changes cannot start a second load.
	 */
	private boolean mLoading = false; // 下一页正在加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.nfs_winner_list);
		showDialog(1);
		new GetWinnerListsTask().execute();		
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (PTRListView)findViewById(R.id.winner_list);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("获奖名单");
		datas = new ArrayList<WinnerList.Data>();
		adapter = new WinnerListAdapter(this, datas.toArray(new WinnerList.Data[]{}));
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.book_footerview, null);
		// Added as a non-selectable footer and hidden at once, so no next-page load can start
		// until a response makes it visible.
		listView.addFooterView(mFooterView,null,false);
		if(mFooterView.getVisibility() == View.VISIBLE)
		{
			mFooterView.setVisibility(View.GONE);
		}
		
	}
	@Override  
	public void bindListener() {
		super.bindListener();
		listView.setonRefreshListener(new PTRListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the response replace the list instead of appending to it.
				mPage = 1;
				new GetWinnerListsTask().execute();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mVisibleLastIndex = firstVisibleItem + visibleItemCount -1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				int itemsLastIndex = adapter.getCount() - 1;
				// This works out to adapter.getCount() + 1, so 20 loaded rows give 21. The next
				// page is requested only when the last visible position equals that value.
				int lastIndex = itemsLastIndex  + 1 + 1;
				
				if(mVisibleLastIndex == lastIndex && mFooterView.getVisibility() == View.VISIBLE && !mLoading)
				{
					mLoading = true;
					mFooterView.findViewById(R.id.book_footview_p).setVisibility(
							View.VISIBLE);
					// mPage is incremented before the task starts because doInBackground reads the
					// field, not this argument.
					new GetWinnerListsTask().execute(++mPage);
					if(mDialog!=null){
						mDialog.dismiss();
					}
					
				}
				
			}
			
		});
		
		
	}
	class GetWinnerListsTask extends AsyncTask<Object, Void, WinnerList> {
		@Override
		protected WinnerList doInBackground(Object... param) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("method", "nnkou.nfs.winnerlists");
			map.put("id", getIntent().getStringExtra("id"));
			map.put("page", mPage);
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map,
					WinnerList.class);
		}

		@Override
		protected void onPostExecute(WinnerList result) {
			super.onPostExecute(result);
			
			removeDialog(1);
			mLoading = false;
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(
					View.GONE);
			if (result != null) {
				listView.onRefreshComplete(6);
				
				if (1000 == result.getError()) {
					if (result.getData() == null
							|| result.getData().length <= 0) {
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						if (mPage == 1) {
							adapter.setData(new WinnerList.Data[]{});
							adapter.notifyDataSetChanged();
						}
					} else {
						// Rounds up with a page size of 20: an item count of 45 gives 45/20 = 2
						// with remainder 5, so mPages becomes 3.
						mPages = result.getItemCount()/20;
						if(result.getItemCount()%20!=0)
						{
							mPages = result.getItemCount()/20+1;
						}
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}
						//到达尾页时隐藏底部加载视图
						if (mPage >= mPages
								&& mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						WinnerList.Data[] data = result.getData();
						if (mPage == 1) {
							adapter.setData(data);
							adapter.notifyDataSetChanged();					
							listView.setSelection(0);

						} else if (mPage <= mPages) {
							// Taken before addData, so after 20 new rows are appended to 20
							// existing ones, the selection moves to position 19, near the old end.
							int offset = adapter.getCount() - 1;
							adapter.addData(data);
							adapter.notifyDataSetChanged();
							listView.setSelection(offset);
						}
					}
				} else if (1003 == result.getError()) {
					adapter.setData(new WinnerList.Data[]{});
					adapter.notifyDataSetChanged();
				}else {
					showServerError();
				}
			} else {
				listView.onRefreshComplete(5);
				showNetworkError();
				// Undoes the increment so a failed page can be requested again. For example, a
				// failed page 3 leaves mPage at 2, while page 1 stays at 1.
				if(mPage-1>0){
					mPage--;
				}
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}						
		}

	}

}
