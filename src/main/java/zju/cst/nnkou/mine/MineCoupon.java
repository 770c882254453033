/*
 * Loads the user's coupons into a pull-to-refresh list: bindUI installs an empty adapter, shows
 * dialog 1 and starts one fetch with the saved uid, and the task's onPostExecute updates the list,
 * a paging footer and a no-data label from the reply. mPage selects between replacing the adapter
 * data on page 1 and appending on later pages, and mPages is derived from the server's item count.
 */
package zju.cst.nnkou.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MineCouponAdapter;
import zju.cst.nnkou.bean.Coupons;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

public class MineCoupon extends BaseActivity {

	private PTRListView list;
	int uid;
	private Coupons.Data[] data;
	private MineCouponAdapter coupon_adapter;
	private View mFooterView;
	/**
	 * Page 1 replaces the adapter data and later pages append; it is lowered again when a fetch
	 * fails so the same page is retried.
	 */
	private long mPage = 1;
	private int mOrder = 0;
	private long mPages = 0;
	private int LIMIT = 20;
	private TextView mNodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.mine_coupon);
	}
	@Override
	public void populateUI() {
		super.populateUI();
		list = (PTRListView)findViewById(R.id.mine_coupon_list);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("我的优惠券");
		uid = getShareData().getUid();
		coupon_adapter = new MineCouponAdapter(this, new Coupons.Data[0]);
		list.setAdapter(coupon_adapter);
		// Inflated without a parent; it is attached to the list only once a non-empty page
		// arrives.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		mNodata = (TextView)findViewById(R.id.tg_no_data);
		showDialog(1);
		new GetYhqListTask().execute(uid);
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
	}
	
	class GetYhqListTask extends AsyncTask<Object, Void, Coupons>{

		@Override
		protected Coupons doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.myYhq");
			map.put("uid", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://api.example/android", map, Coupons.class);
		}
		
		@Override
		protected void onPostExecute(Coupons result) {
			super.onPostExecute(result);
			removeDialog(1);
			// The footer's progress part is hidden on every reply, whatever it holds.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (result!=null) {
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if (1000==result.getError()) {
					if ((result.getData()==null)||(result.getData().length<=0)) {
						list.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						coupon_adapter.setData(new Coupons.Data[0]);
						coupon_adapter.notifyDataSetChanged();
						showNoData();
						if (mPage == 1) {
							mNodata.setVisibility(View.VISIBLE);
						}
					}else {
						mNodata.setVisibility(View.GONE);
						// Rounds up: 45 items with LIMIT 20 gives 45 / 20 = 2 with remainder 5, so
						// 3 pages; 40 items gives exactly 2.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = (result.getItemCount() / LIMIT) + 1;
						}
						// Guarded by the footer count so repeated loads don't add the footer
						// twice.
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(mFooterView,null,false);
						}
						if (mFooterView.getVisibility()==View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}
						// On the last page, or past it, the footer is hidden and removed, since
						// there is nothing more to load.
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							list.removeFooterView(mFooterView);
						}
						data = result.getData();
						if (mPage == 1) {// 第一次加载或刷新加载
							coupon_adapter.setData(data);
							coupon_adapter.notifyDataSetChanged();
							list.setSelection(0);
						} else if (mPage <= mPages) {// 分页加载
							// Remembers the last row before appending so the list scrolls to where
							// the new rows start.
							int index = coupon_adapter.getCount() - 1;
							coupon_adapter.addData(data);		
							coupon_adapter.notifyDataSetChanged();
							list.setSelection(index);
						}
					}
				}else if(1003==result.getError()){
					list.removeFooterView(mFooterView);
					coupon_adapter.setData(new Coupons.Data[0]);
					coupon_adapter.notifyDataSetChanged();
					showNoData();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				}else if (result.getError()==1002) {
					showMessage("输入参数有误");
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				}
			}else {
				// Stepping mPage back keeps a failed page from being counted as loaded, so the
				// next load asks for it again.
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				showNetworkError();
				if (mPage == 1) {
					mNodata.setVisibility(View.VISIBLE);
				}
				if (mPage > 1) {
					mPage--;
				}
			}
		}
	}
	
}
