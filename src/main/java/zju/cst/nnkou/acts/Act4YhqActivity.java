/*
 * Shows one coupon activity: a banner image plus a product list, fetched 20 rows per page from the
 * server for the id passed in the intent. bindUI loads page 1, pull-to-refresh resets to page 1,
 * and scrolling onto the footer requests the next page. Every request runs in getAct4YhqTask. Its
 * onPostExecute reads the shared mPage, mPages and mLoading fields to decide whether to replace or
 * append rows and whether the footer stays visible.
 */
package zju.cst.nnkou.acts;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.ProductsAdapter;
import zju.cst.nnkou.bean.ProductsInfo;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.coupon.CouponDetailActivity;
import zju.cst.nnkou.widget.PTRListView;

public class Act4YhqActivity extends BaseActivity{
	private ImageView imageView;
	private PTRListView listView;
	private View mFooterView;
	private ProductsAdapter adapter;
	/**
	 * Page the latest request asked for; onPostExecute reads this field rather than the task
	 * argument, so it must still equal the page in flight when the result arrives.
	 */
	private int mPage = 1;
	/**
	 * Total page count, derived from the item count in each successful result.
	 */
	private int mPages = 0;
	private int mVisibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Blocks a second next-page request until the first one's onPostExecute clears it.
	 */
	private boolean mLoading = false; // 下一页正在加载
	private Dialog mDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.act4store);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		imageView=(ImageView) findViewById(R.id.img);
		listView=(PTRListView) findViewById(R.id.actdetail_list);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		// The footer is added before setAdapter and starts hidden; it only becomes visible once a
		// result shows more pages may exist.
		listView.addFooterView(mFooterView, null, false);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
		adapter = new ProductsAdapter(this, new ProductsInfo.Data[0]);
		listView.setAdapter(adapter);
		title.setText("活动详细");
		// Dialog 1 stays up until onPostExecute removes it.
		showDialog(1);
		new getAct4YhqTask().execute(mPage);
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		listView.setonRefreshListener(new PTRListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				mPage = 1;
				new getAct4YhqTask().execute(mPage);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				int itemsLastIndex = adapter.getCount() - 1;
				// The +2 counts the leading row that the click handler also skips with position-1,
				// plus the footer. With 20 items, lastIndex is 21, so loading fires only when the
				// footer is the last visible row.
				int lastIndex = itemsLastIndex + 2;
				if (mVisibleLastIndex == lastIndex) {
					if (mFooterView.getVisibility() == View.VISIBLE && !mLoading) {
						mLoading = true;
						mFooterView.findViewById(
								R.id.book_footview_p)
								.setVisibility(View.VISIBLE);
						// Pre-increment so mPage already names the requested page; on a null
						// result onPostExecute steps it back.
						new getAct4YhqTask().execute(++mPage);
						if(mDialog!=null)
						{
							mDialog.dismiss();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Remembered so onScrollStateChanged can tell whether the footer row is in view.
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,  View view, int position,
					long id) {
				Bundle bundle=new Bundle();
				// position-1 turns the list row into an adapter index, skipping the leading row.
				bundle.putInt("id", ((ProductsInfo.Data) adapter.getItem(position-1)).getId());
				Act4YhqActivity.this.startActivity(CouponDetailActivity.class,bundle);
			}
		});
	}
	
	class getAct4YhqTask extends AsyncTask<Integer, Void, ProductsInfo>
	{

		@Override
		protected ProductsInfo doInBackground(Integer... params) {
			HashMap<String, Object> rawParams = new HashMap<String, Object>();
			rawParams.put("method", "nnkou.activity.yhqAct");
			rawParams.put("id", getIntent().getStringExtra("id"));
			rawParams.put("perPage", 20);
			rawParams.put("page",params[0]);
			if (getShareData() != null) {
				rawParams.put("uid", getShareData().getUid());
			}
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", rawParams, ProductsInfo.class);
		}

		@Override
		protected void onPostExecute(ProductsInfo result) {
			super.onPostExecute(result);
			removeDialog(1);
			mLoading = false;
			if (result != null) {
				listView.onRefreshComplete(6);
				if (1000 == result.getError()) {
					ImageLoader.initialize(Act4YhqActivity.this);
					ImageLoader.start(result.getImg(), imageView);
					if (result.getData() != null && result.getData().length>0) {
						// Ceiling division: 45 items gives 45/20 = 2 with remainder 5, so 3 pages;
						// 40 items stays at 2.
						mPages = (int) ((result.getItemCount() / 20));
						if (0 != result.getItemCount() % 20) {
							mPages = (int) ((result.getItemCount() / 20) + 1);
						}
						
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}

						// On the last page the footer is hidden, so scrolling stops requesting
						// more pages.
						if ((mPage >= mPages)&& mFooterView.getVisibility() == View.VISIBLE) {
							 mFooterView.setVisibility(View.GONE);
						}
						ProductsInfo.Data[] data = result.getData();
						if (mPage == 1) {
							adapter.setData(data);
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							
						} else if (mPage <= mPages) {
							// Captured before appending, so the selection lands on the last old
							// row and the view stays where the user was.
							int index = adapter.getCount()-1;
							adapter.addData(data);
							adapter.notifyDataSetChanged();
							listView.setSelection(index);

						}
					} else {
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						// An empty first page clears the list; an empty later page keeps the rows
						// already shown.
						if (mPage == 1) {
							adapter.setData(new ProductsInfo.Data[0]);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					showServerError();
				}
			} else {
				listView.onRefreshComplete(5);
				showNetworkError();
				// Undoes the increment from the scroll listener so the same page is requested
				// again next time.
				if (mPage > 1) {
					mPage--;
				}
			}
		}
	}
	
}
