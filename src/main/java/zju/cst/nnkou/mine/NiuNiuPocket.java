/*
 * Shows the user's coupon bag as a pull-to-refresh list. bindUI builds an empty adapter, then
 * shows dialog 1 and starts GetYhqListTask with the stored uid, and freash repeats that same load.
 * The task posts the uid in the background. Back on the UI thread it removes the dialog and
 * updates the adapter, the footer and the empty-state view according to the returned error code.
 * mPage, mPages and LIMIT are page state read in onPostExecute, and the edit button toggles the
 * adapter flag and reloads.
 */
package zju.cst.nnkou.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MineCouponAdapter;
import zju.cst.nnkou.bean.Coupons;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

/**
 * 牛牛布袋activity
 */
public class NiuNiuPocket extends BaseActivity {

	private PTRListView list;
	private View mFooterView;
	private MineCouponAdapter coupon_adapter;
	private Coupons.Data[] data;
	private TextView mNodata;
	private Button itemdelet;
	/**
	 * Current page, starting at 1; page 1 replaces the adapter contents, while a higher page
	 * appends to them.
	 */
	private long mPage = 1;
	/**
	 * Total page count, recomputed from the server's item count on each successful load.
	 */
	private long mPages = 0;
	/**
	 * Items per page, used only to derive mPages.
	 */
	private int LIMIT = 20;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.mine_coupon);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		list = (PTRListView) findViewById(R.id.mine_coupon_list);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		img_right.setBackgroundResource(R.drawable.edit_white);
		title.setText("牛牛布袋");
		uid = getShareData().getUid();
		// Starts with an empty array so the list can be bound before the first response arrives.
		coupon_adapter = new MineCouponAdapter(this, new Coupons.Data[0]);
		list.setAdapter(coupon_adapter);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		showDialog(1);
		// The uid is the task's only parameter and is read back as params[0].
		new GetYhqListTask().execute(uid);

	}

	@Override
	public void bindListener() {
		super.bindListener();
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				itemdelet = (Button) view.findViewById(R.id.delete);
				itemdelet.setVisibility(View.VISIBLE);
				// Returning false leaves the long press unconsumed; its only effect here is
				// revealing that row's delete button.
				return false;
			}
		});
		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the adapter flag between 0 and 1 and then reloads, so each tap switches
				// the mode the adapter renders.
				if (coupon_adapter.getFlag() == 0) {
					coupon_adapter.setFlag(1);
					freash();
				} else {
					coupon_adapter.setFlag(0);
					freash();
				}
			}
		});
	}

	public void freash() {
		showDialog(1);
		new GetYhqListTask().execute(uid);
	}

	class GetYhqListTask extends AsyncTask<Object, Void, Coupons> {

		@Override
		protected Coupons doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.NkBag");
			map.put("uid", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, Coupons.class);
		}

		@Override
		protected void onPostExecute(Coupons result) {
			super.onPostExecute(result);
			removeDialog(1);
			// The footer's progress part is hidden first, whatever the outcome.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (result != null) {
				list.onRefreshComplete(PTRListView.REFRESH_DONE);// 刷新成功
				// Only 1000 fills the list; 1003 empties it, 1002 shows a message, and any other
				// code leaves the list as it was.
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {// 判断是否有数据
						mNodata.setVisibility(View.GONE);

						/* 判断页数 */
						mPages = (result.getItemCount() / LIMIT);
						// Together with the division above, this rounds up: 45 items with LIMIT 20
						// give 45/20 = 2 with remainder 5, so 3 pages, while 40 items stay at 2.
						if (result.getItemCount() % LIMIT != 0) {
							mPages = result.getItemCount() / LIMIT + 1;
						}

						/* 加载添加footview */
						if (list.getFooterViewsCount() == 0) {
							// The footer is added only once; the false argument makes it
							// non-selectable.
							list.addFooterView(mFooterView, null, false);
						}

						/* show footerview */
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}

						/* 判断是否加载完 */
						if (mPage >= mPages) {
							// On the last page the footer is hidden and removed; for example, 15
							// items give mPages 1, so with mPage 1 the footer does not stay.
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							list.removeFooterView(mFooterView);
						}

						data = result.getData();
						coupon_adapter.setUid(uid);
						coupon_adapter.setDele_where(1);
						if (mPage == 1) {

							coupon_adapter.setData(data);
							coupon_adapter.notifyDataSetChanged();
							list.setSelection(0);

						} else {

							if (mPage <= mPages) {
								// Index of the last existing row, taken before appending so the
								// list can be scrolled back to it.
								int index = coupon_adapter.getCount() - 1;
								coupon_adapter.addData(data);
								coupon_adapter.notifyDataSetChanged();
								list.setSelection(index);// 定位到数据新增前的第一条
							}
						}

					} else {
						list.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						// An empty result clears the old rows; the no-data view appears only on
						// the first page.
						coupon_adapter.setData(new Coupons.Data[0]);
						coupon_adapter.notifyDataSetChanged();
						showNoData();
						if (mPage == 1)
							mNodata.setVisibility(View.VISIBLE);
					}
				} else if (1003 == result.getError()) {

					list.removeFooterView(mFooterView);
					coupon_adapter.setData(new Coupons.Data[0]);
					coupon_adapter.notifyDataSetChanged();
					showNoData();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else if (result.getError() == 1002) {

					/* 请求参数有误 */
					showMessage("输入参数有误");
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}

				}
			} else {
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				showNetworkError();
				if (mPage == 1) {
					mNodata.setVisibility(View.VISIBLE);
				}
				/* 网络错误 */
				if (mPage > 1) {
					// After a failed request, a page above 1 is stepped back so that the same page
					// can be requested again.
					mPage = mPage - 1;
				}

			}
		}
	}

}
