/*
 * Shows a filterable list of local delivery items, with a swipeable banner pager above it. bindUI
 * builds the three filter dropdowns, the pager and the list, then starts two background requests:
 * one fills the pager and the other fills the list. Picking a filter value reaches onRefresh,
 * which updates one of the sort, district, circle and order fields, resets the page to 1 and
 * repeats the list request with all four values. Results arrive on the UI thread in onPostExecute,
 * which replaces or appends list data, keeps the load-more footer in step with the page count and
 * reports errors. Swiping the pager moves the selected dot through onPageSelected.
 */
package zju.cst.nnkou.eticket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.ExpressAdapter;
import zju.cst.nnkou.adapter.ExpressViewPaperAdapter;
import zju.cst.nnkou.bean.CirclesInfo;
import zju.cst.nnkou.bean.ExpressInfo;
import zju.cst.nnkou.bean.ExpressViewPage;
import zju.cst.nnkou.bean.SortsInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewLeft;
import zju.cst.nnkou.view.ViewMiddle;
import zju.cst.nnkou.view.ViewRight;
import zju.cst.nnkou.widget.PTRListView;

public class ExpressListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * A value of -1 means no filter. GetExpressListTask leaves that parameter out of the request
	 * while its field is -1.
	 */
	private int sort = -1;
	private int district = -1;
	private int circle = -1;
	private int order = -1;

	private View mFooterView;
	private PTRListView productsListView;
	ExpressAdapter productsAdapter;
	ExpressInfo.Data[] data;

	// 页码控制
	private long mPage = 1;
	/**
	 * Total page count, recomputed from the item count on each successful list response. Compared
	 * with mPage to decide whether the footer stays.
	 */
	private long mPages = 0;
	/**
	 * Items per page, used only to derive mPages.
	 */
	private int LIMIT = 20;
	private int mVisibleLastIndex = 0;

	/**
	 * The order of the views here is the tab order, so getPositon's index doubles as the tab
	 * position for setTitle.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private List<View> views;
	private ImageView[] dots;
	private int currentIndex;
	private ViewPager vp;
	private ExpressViewPaperAdapter vpAdapter;

	ExpressViewPage.VPData[] ScrollData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.products_list);
		// initDots reads views.size(), so views must already have been filled by bindUI when this
		// runs.
		initDots();
	}

	@Override
	public void populateUI() {
		super.populateUI();
		productsListView = (PTRListView) this.findViewById(R.id.yhqs_list);
		expandTabView = (ExpandTabView) findViewById(R.id.sortstab);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		title.setText("本地配送");

		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);

		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);

		// Starts with an empty array so the list has an adapter before the first response replaces
		// its data.
		productsAdapter = new ExpressAdapter(this, new ExpressInfo.Data[0]);
		productsListView.setAdapter(productsAdapter);

		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewMiddle(this);
		viewRight = new ViewRight(this, 2);
		// Left, middle and right views are added in the same order as the three default titles
		// below, so each tab shows its matching label.
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部分类");
		mTextArray.add("全部区域");
		mTextArray.add("最热门");
		expandTabView.setValue(mTextArray, mViewArray);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.listitem_giftcard, null));
		views.add(inflater.inflate(R.layout.listitem_giftcard, null));
		views.add(inflater.inflate(R.layout.listitem_giftcard, null));

		// The pager adapter starts with no banner data; GetScrollTask supplies it later through
		// setData.
		vpAdapter = new ExpressViewPaperAdapter(views, new ExpressViewPage.VPData[] {}, this);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		new GetScrollTask().execute();
		// All filters are still -1 at this point, so the first list request carries no filter
		// parameters.
		new GetExpressListTask().execute(sort, district, circle, order);

	}

	@Override
	public void bindListener() {
		super.bindListener();

		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExpressListActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText, expandTabView, 1);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText, expandTabView, 2);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText, expandTabView, 3);
			}
		});

		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				// The row's item supplies the id and title, and type is fixed at 1 for the detail
				// screen.
				ExpressInfo.Data d = (ExpressInfo.Data) adapter.getItemAtPosition(position);

				Bundle bundle = new Bundle();
				bundle.putInt("id", d.getId());

				bundle.putInt("type", 1);
				bundle.putString("title", d.getTitle());

				Intent intent = new Intent(ExpressListActivity.this, GiftCardDetailActivity.class);
				intent.putExtras(bundle);

				startActivity(intent);

			}

		});

	}

	/**
	 * Takes one dot per pager page from the first children of the layout, so the layout needs at
	 * least views.size() children. The first dot starts selected.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	private void setCurrentDot(int position) {
		// Out-of-range positions and the already-selected position are ignored, so dots never
		// flips two entries to the same state.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		setCurrentDot(arg0);
	}

	/**
	 * type picks the filter: 1 is sort, 2 is district/circle, and 3 is order. The tab title is
	 * updated only when it differs. Each branch that changes a filter resets mPage to 1 before
	 * refetching, so the response replaces the list instead of appending to it.
	 */
	private void onRefresh(View view, String showText, ExpandTabView expandTabView, int type) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		if (type == 1) {
			Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
			if (!showText.equals("全部分类")) {
				SharedPreferences pref;
				// Sort names are matched against the JSON cached under "sorts". If no parent or
				// child name matches, no request is made and sort keeps its old value.
				pref = getSharedPreferences("sorts", Context.MODE_PRIVATE);
				String result = pref.getString("sorts", "-1");
				Gson gson = new GsonBuilder().create();
				SortsInfo sortsInfo = gson.fromJson(result, SortsInfo.class);
				SortsInfo.Sort[] data = sortsInfo.getData();
				// A parent sort name picks the id of its first child sort and returns. A child
				// name sets its own id and returns.
				for (int i = 0; i < data.length; i++) {
					if (showText.equals(data[i].getSortName())) {
						Log.d("hqrhqr", String.valueOf(data[i].getData()[0].getId()));
						sort = data[i].getData()[0].getId();
						mPage = 1;
						new GetExpressListTask().execute(sort, district, circle, order);
						return;
					}
					for (int j = 0; j < data[i].getData().length; j++) {
						if (showText.equals(data[i].getData()[j].getChildSort())) {
							Log.d("hqrhqr", String.valueOf(data[i].getData()[j].getId()));
							sort = data[i].getData()[j].getId();
							mPage = 1;
							new GetExpressListTask().execute(sort, district, circle, order);
							return;
						}
					}
				}

			} else {// 重新设置排序条件
				sort = -1;
				mPage = 1;
				new GetExpressListTask().execute(sort, district, circle, order);
			}
		}

		else if (type == 2) {
			Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
			if (!showText.equals("全部区域")) {
				SharedPreferences pref;
				// Looks up names in the district/circle JSON cached under "circles". An unmatched
				// name leaves both fields unchanged and sends no request.
				pref = getSharedPreferences("circles", Context.MODE_PRIVATE);
				String result = pref.getString("circles", "-1");
				Gson gson = new GsonBuilder().create();
				CirclesInfo circleInfo = gson.fromJson(result, CirclesInfo.class);
				CirclesInfo.District[] data = circleInfo.getData();
				// A district name sets district from its first circle's id and clears circle, and a
				// circle name sets circle and its district. "全部区域" resets both.
				for (int i = 0; i < data.length; i++) {
					if (showText.equals(data[i].getDistrictName())) {
						Log.d("hqrhqr", String.valueOf(data[i].getData()[0].getId()));
						district = data[i].getData()[0].getId();
						circle = -1;
						mPage = 1;
						new GetExpressListTask().execute(sort, district, circle, order);
						return;
					}
					for (int j = 0; j < data[i].getData().length; j++) {
						if (showText.equals(data[i].getData()[j].getCircle())) {
							Log.d("hqrhqr", String.valueOf(data[i].getData()[j].getId()));
							district = data[i].getDistrictId();
							circle = data[i].getData()[j].getId();
							mPage = 1;
							new GetExpressListTask().execute(sort, district, circle, order);
							return;
						}
					}
				}

			} else {// 重新设置排序条件
				district = -1;
				circle = -1;
				mPage = 1;
				new GetExpressListTask().execute(sort, district, circle, order);
			}
		} else if (type == 3) {
			// order is the label's index plus one. For example, "价格低到高" at index 2 gives order 3.
			// A label not in this array changes nothing.
			String s[] = { "最热门", "新发布", "价格低到高", "价格高到低", "离我最近" };
			for (int i = 0; i < s.length; ++i) {
				if (showText.equals(s[i])) {
					Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
					order = i + 1;
					Log.d("hqrhqr", String.valueOf(i + 1));
					mPage = 1;
					new GetExpressListTask().execute(sort, district, circle, order);
					return;
				}
			}
		}
	}

	/**
	 * Compares by reference and returns -1 for a view that is not one of the three tab views, in
	 * which case onRefresh skips the title update.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first goes to the tab view; the activity finishes only when onPressBack returns
		// false.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	class GetScrollTask extends AsyncTask<Object, Void, ExpressViewPage> {

		@Override
		protected ExpressViewPage doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.localdispatch.LocaldispatchScroll3");
			return HttpHelper.getInstance()
					.doHttpPost("http://mapiv2.service.example/android", map, ExpressViewPage.class);
		}

		@Override
		protected void onPostExecute(ExpressViewPage result) {
			super.onPostExecute(result);
			if (result != null) {

				// Code 1000 with data fills the pager. Code 1000 with no data, or code 1003,
				// clears it to an empty array. Any other code shows a server error, and a null
				// result shows a network error.
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {

						ScrollData = result.getData();

						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();

					} else {
						ScrollData = new ExpressViewPage.VPData[] {};
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					ScrollData = new ExpressViewPage.VPData[] {};
					vpAdapter.setData(ScrollData);
					vpAdapter.notifyDataSetChanged();
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}

	}

	class GetExpressListTask extends AsyncTask<Object, Void, ExpressInfo> {

		@Override
		protected ExpressInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.localdispatch.list");
			// Each parameter is sent only while its field is not -1. The value itself comes from
			// params, in the order sort, district, circle, order.
			if (sort != -1)
				map.put("sort", params[0]);
			if (district != -1)
				map.put("district", params[1]);
			if (circle != -1)
				map.put("circle", params[2]);
			if (order != -1)
				map.put("order", params[3]);
			map.put("perPage", 150);

			return HttpHelper.getInstance().doHttpPost("http://mapiv2.service.example/android",
					map, ExpressInfo.class);
		}

		@Override
		protected void onPostExecute(ExpressInfo result) {
			super.onPostExecute(result);
			// Hides the footer's progress view whatever the outcome.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (result != null) {
				// Ends the pull-to-refresh state before the result is handled.
				productsListView.onRefreshComplete(6);
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {

						// Rounds up: 45 items with LIMIT 20 gives 45 / 20 = 2, remainder 5, so
						// mPages = 3.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = result.getItemCount() / LIMIT + 1;
						}
						// Adds the footer only when none is attached, so repeated responses never
						// stack copies of it.
						if (productsListView.getFooterViewsCount() == 0) {
							productsListView.addFooterView(mFooterView, null, false);
						}
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}
						// On the last page or beyond, the footer is hidden and removed, so no
						// further load-more is offered.
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							productsListView.removeFooterView(mFooterView);
						}

						data = result.getData();

						// Page 1 replaces the data and scrolls to the top. A later page within
						// range appends and keeps the former last row selected. For example, with
						// 20 rows shown, index is 19.
						if (mPage == 1) {
							productsAdapter.setData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(0);
						} else if (mPage <= mPages) {
							int index = productsAdapter.getCount() - 1;
							productsAdapter.addData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(index);
						}

					} else {
						// A successful response with no items empties the list and drops the
						// footer.
						productsListView.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						productsAdapter.setData(new ExpressInfo.Data[] {});
						productsAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					productsListView.removeFooterView(mFooterView);
					productsAdapter.setData(new ExpressInfo.Data[] {});
					productsAdapter.notifyDataSetChanged();
				} else {
					showServerError();
				}
			} else {
				productsListView.onRefreshComplete(5);
				showNetworkError();
				// Steps the page back after a failed fetch, so the same page is requested again
				// next time. Page 1 is never decremented.
				if (mPage > 1) {
					mPage--;
				}
			}
		}

	}
}
