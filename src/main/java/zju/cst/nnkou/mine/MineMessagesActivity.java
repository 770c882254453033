/*
 * Shows the signed-in user's reminder messages in a pull-to-refresh list, fetched 20 per page from
 * a remote API. onResume and pull-to-refresh reset mPage to 1 and start GetRemindList. Scrolling
 * onto the footer advances mPage and fetches the next page. GetRemindList's onPostExecute replaces
 * the rows for page 1, appends them for later pages, and hides the footer once mPage reaches
 * mPages, the page count derived from the response. Tapping a row starts ReadRemind with the row's
 * remind id and opens a screen chosen by the row's type. The paging fields and the footer's
 * visibility are shared by the scroll listener and the task callbacks, which all run on the UI
 * thread.
 */
package zju.cst.nnkou.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MyNiuKouRemindAdapter;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.RemindLists;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

/**
 * 消息中心
 */
public class MineMessagesActivity extends BaseActivity {
	private MyNiuKouRemindAdapter remindAdapter;

	private View mFooterView;
	private RelativeLayout right_relative;

	private PTRListView remind_list;

	float upx;
	float upy;
	float x;
	float y;

	/**
	 * mPage is the page most recently requested. mPages stays 0 until a non-empty successful
	 * response sets it.
	 */
	private int mPage = 1, mPages = 0;
	/**
	 * Written by onScroll and read by onScrollStateChanged, so paging is judged from the last
	 * scroll position seen.
	 */
	private int mVisibleLastIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.mine_coupon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting before the request makes onPostExecute treat the response as page 1 and
		// replace the rows instead of appending to them.
		mPage = 1;
		new GetRemindList().execute(1);
	}

	@Override
	public void populateUI() {
		super.populateUI();
	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("消息");
		img_right.setBackgroundResource(R.drawable.edit_white);
		// The footer holds the book_footview_p spinner, which the scroll listener and
		// GetRemindList use as a loading flag.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);

		remind_list = (PTRListView) findViewById(R.id.mine_coupon_list);

		remindAdapter = new MyNiuKouRemindAdapter(this, new RemindLists.Data[] {});
		remind_list.setAdapter(remindAdapter);
		remind_list.setDivider(getResources().getDrawable(R.drawable.line));
		remind_list.addFooterView(mFooterView, null, false);
		// The footer starts hidden, so paging stays off until a response shows that more than one
		// page exists.
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置listView的滑动、平滑滑动
	 * 
	 */
	@Override
	public void bindListener() {
		super.bindListener();
		remind_list.setonRefreshListener(new PTRListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				new GetRemindList().execute(mPage);
			}
		});
		remind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemindLists.Data item = (RemindLists.Data) parent.getItemAtPosition(position);
				int type = item.getType();
				Bundle bundle = new Bundle();
				// The row is marked read in the background while the target screen opens, whatever
				// its type.
				new ReadRemind().execute(item.getRemindid());
				// The type picks the target screen and its extras; a type outside 1 to 5 opens
				// nothing.
				switch (type) {
				case 1:
					bundle.putInt("type", 1);
					bundle.putString("scanid", item.getScanid() + "");
					bundle.putInt("id", item.getId());
					startActivity(PrizeActivity.class, bundle);
					break;
				case 2:
					bundle.putString("url", item.getUrl());
					bundle.putString("id", item.getId() + "");
					startActivity(ActsDetailActivity.class, bundle);
					break;
				case 3:
					bundle.putInt("type", 3);
					bundle.putInt("id", item.getId());
					startActivity(PrizeActivity.class, bundle);

					break;
				case 4:
					bundle.putString("url", item.getUrl());
					bundle.putString("timeRemain", "2012-12-12");
					startActivity(ActsDetailActivity.class, bundle);
					break;
				case 5:
					bundle.putString("id", item.getId() + "");
					startActivity(FreeStoreDetailActivity.class, bundle);
					break;
				}
			}
		});

		remind_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = remindAdapter.getCount() - 1;
				// The next page loads only when the last visible position equals the item count
				// plus one (10 items give 11) and the footer is visible. A hidden footer therefore
				// stops paging, and so does its spinner, shown while a page loads.
				int lastIndex = itemsLastIndex + 1 + 1;

				if (mVisibleLastIndex == lastIndex && mFooterView.getVisibility() == View.VISIBLE
						&& mFooterView.findViewById(R.id.book_footview_p).getVisibility() != View.VISIBLE) {
					mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.VISIBLE);
					// mPage advances before the request answers; a failed request takes it back.
					new GetRemindList().execute(++mPage);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The position counts header and footer rows. For example, a first visible
				// position of 5 with 7 rows on screen gives 11.
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	/**
	 * 获取消息列表
	 */
	class GetRemindList extends AsyncTask<Integer, Void, RemindLists> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog 1 appears for every load, paging included, and onPostExecute removes it.
			showDialog(1);
		}

		@Override
		protected RemindLists doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.remindlist");
			// The page size must match the divisor of 20 used to compute mPages in onPostExecute.
			map.put("perPage", 20);
			map.put("page", params[0]);
			map.put("uid", getShareData().getUid());

			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, RemindLists.class);
		}

		@Override
		protected void onPostExecute(RemindLists result) {
			super.onPostExecute(result);
			removeDialog(1);
			// Hiding the spinner on every outcome lets the next scroll onto the footer start
			// another page.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (result != null) {
				remind_list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {

						// The page count is the ceiling of the item count over 20. For example, 45
						// items give 2 here, then 3 because 5 are left over.
						mPages = result.getItemCount() / 20;
						if (result.getItemCount() % 20 != 0) {
							mPages = result.getItemCount() / 20 + 1;
						}

						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}

						// On the last page the footer is hidden, and the scroll listener's check
						// then stops further paging.
						if (mPage >= mPages && mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}

						RemindLists.Data[] remindList = result.getData();

						if (mPage == 1) {
							remindAdapter.setData(remindList);
							remindAdapter.notifyDataSetChanged();
							remind_list.setSelection(0);
						} else if (mPage <= mPages) {
							// posit is the index of the last old row, so after appending, the list
							// is positioned at the boundary between old and new rows.
							int posit = remindAdapter.getCount() - 1;
							remindAdapter.addData(remindList);
							remindAdapter.notifyDataSetChanged();
							remind_list.setSelection(posit);
						}

					} else {
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						// An empty first page clears the list; an empty later page keeps the rows
						// of the pages before it.
						if (mPage == 1) {
							remindAdapter.setData(new RemindLists.Data[] {});
							remindAdapter.notifyDataSetChanged();
						}
						showNoData();
					}
				} else if (1003 == result.getError()) {
					remindAdapter.setData(new RemindLists.Data[] {});
					remindAdapter.notifyDataSetChanged();
					showNoData();
				} else {
					showServerError();
				}
			} else {
				// A null result means the request failed. Taking mPage back lets the next scroll
				// ask for the same page again.
				showNetworkError();
				if (mPage > 1) {
					mPage--;
				}
			}
		}
	}

	/**
	 * Posts the given remind id to the mark-read method. No handling of the response is defined.
	 */
	class ReadRemind extends AsyncTask<Integer, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.readremind");
			map.put("remindid", params[0]);

			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
		}
	}

}
