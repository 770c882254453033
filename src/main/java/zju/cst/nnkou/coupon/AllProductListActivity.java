/*
 * Lists products filtered by category, area and ordering, held in the fields sort, district,
 * circle and order, where -1 means no filter. bindUI sets the starting filters from the intent
 * extras, looks up their display names in the category and area JSON cached in SharedPreferences,
 * builds the three tab views and fires the first load. bindListener uses those views, so it must
 * run after bindUI. Each tab choice goes through onRefresh, which updates the matching field,
 * resets mPage to 1 and starts a new GetProductListTask; that task reads the fields when it runs
 * and, in onPostExecute, replaces or appends rows and manages the paging footer.
 */
package zju.cst.nnkou.coupon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.AllProductAdapter;
import zju.cst.nnkou.bean.AllProductInfo;
import zju.cst.nnkou.bean.CirclesInfo;
import zju.cst.nnkou.bean.SortsInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewLeft;
import zju.cst.nnkou.view.ViewMiddle;
import zju.cst.nnkou.view.ViewRight;
import zju.cst.nnkou.widget.PTRListView;

/**
 * Product list with three tabs: category, area and ordering. It starts from the category or area
 * given in the intent, or from a search keyword, and reloads from page 1 whenever a tab value is
 * picked.
 */
public class AllProductListActivity extends BaseActivity {
	private PTRListView productsListView;
	AllProductAdapter productsAdapter;

	private String keyword;

	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * A value of -1 in any of these four leaves that filter out of the request.
	 */
	private int sort = -1;
	private int district = -1;
	private int circle = -1;
	private int order = -1;

	private View mFooterView;
	/**
	 * mPage is the page being shown, starting at 1; mPages is the page count worked out from the
	 * server's item count.
	 */
	private long mPage = 1;
	private long mPages = 0;
	private int LIMIT = 20;
	AllProductInfo.Data[] data;
	private int mVisibleLastIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.allproduct_list);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		productsListView = (PTRListView) findViewById(R.id.yhqs_list);
		expandTabView = (ExpandTabView) findViewById(R.id.sortstab);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("全部产品");
		rl_left.setVisibility(View.VISIBLE);

		rl_right.setVisibility(View.VISIBLE);

		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.book_footerview, null);

		productsAdapter = new AllProductAdapter(this,
				new AllProductInfo.Data[0]);
		productsListView.setAdapter(productsAdapter);
		String sort_name = "";
		String district_name = "";
		int parentIndex = 0;
		int id = 0;
		int type = 1;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bundle.getString("title");
			keyword = bundle.getString("keyword");
			parentIndex = bundle.getInt("parentIndex", 0);
			id = bundle.getInt("id", 0);
			type = bundle.getInt("type", 1);
		}
		// Type 1 means id is a category; any other type treats parentIndex as the district and id
		// as the circle. With no extras, type is 1 and id is 0, so sort starts at 0.
		if (type == 1) {
			this.sort = id;
		} else {
			this.district = parentIndex;
			this.circle = id;
		}
		// Finds the parent category whose id equals parentIndex, then its child with the given id,
		// to get the tab label. A child labeled 全部 (all) shows the parent's name instead and
		// widens sort to the parent id. If nothing matches, sort_name stays empty and the tab
		// reads 全部分类.
		if (type == 1) {
			SharedPreferences preferences = getSharedPreferences("sorts",
					MODE_PRIVATE);
			String sorts = preferences.getString("sorts", "-1");
			Gson gson = new GsonBuilder().create();
			SortsInfo info = gson.fromJson(sorts, SortsInfo.class);
			SortsInfo.Sort[] sortss = info.getData();
			for (int i = 0; i < sortss.length; i++) {
				if (parentIndex == sortss[i].getSortId()) {
					for (int j = 0; j < sortss[i].getData().length; j++) {
						if (id == sortss[i].getData()[j].getId()) {
							sort_name = sortss[i].getData()[j].getChildSort();
							if (sort_name.equals("全部")) {
								sort_name = sortss[i].getSortName();
								sort = parentIndex;
							}
							break;
						}
					}
					break;
				}
			}
			this.viewLeft = new ViewLeft(this, parentIndex, id);
			this.viewMiddle = new ViewMiddle(this, 0, 0);
		} else if (type == 2) {

			// Same lookup for areas, where a circle labeled 全部 shows the district name; unlike the
			// category case, circle keeps the given id.
			SharedPreferences preferences = getSharedPreferences("circles",
					MODE_PRIVATE);
			String circles = preferences.getString("circles", "-1");
			Gson gson = new GsonBuilder().create();
			CirclesInfo circlesInfo = gson.fromJson(circles, CirclesInfo.class);
			CirclesInfo.District[] circless = circlesInfo.getData();
			for (int i = 0; i < circless.length; i++) {
				if (parentIndex == circless[i].getDistrictId()) {
					for (int j = 0; j < circless[i].getData().length; j++) {
						if (id == circless[i].getData()[j].getId()) {
							district_name = circless[i].getData()[j]
									.getCircle();
							if (district_name.equals("全部"))
								district_name = circless[i].getDistrictName();
							break;
						}
					}
					break;
				}
			}
			this.viewLeft = new ViewLeft(this, 0, 0);
			this.viewMiddle = new ViewMiddle(this, parentIndex, id);
		}
		// Tab order is left, middle, right; getPositon relies on this list to map a tab view back
		// to its title index.
		this.viewRight = new ViewRight(this, 2);
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		if (!sort_name.equals(""))
			mTextArray.add(sort_name);
		else
			mTextArray.add("全部分类");
		if (!district_name.equals(""))
			mTextArray.add(district_name);
		else
			mTextArray.add("全部区域");
		mTextArray.add("离我最近");
		expandTabView.setValue(mTextArray, mViewArray);
		// This dialog is removed in GetProductListTask.onPostExecute.
		showDialog(1);
		// The task reads the fields directly rather than these arguments.
		new GetProductListTask().execute(sort, district, circle, order, 1);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		rl_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllProductListActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		// Each picker reports its shown text, and the last argument (1 category, 2 area, 3 order)
		// tells onRefresh how to read it.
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
		// The tapped product's id becomes the id extra that AllProductActivity sends as storeId.
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long arg3) {
				AllProductInfo.Data data = (AllProductInfo.Data) adapter
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putInt("id", data.getId());
				Intent intent = new Intent(AllProductListActivity.this,
						AllProductActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Closes the open tab and retitles it, then maps showText back to an id by matching names in
	 * the cached JSON; the first match in list order wins.
	 */
	private void onRefresh(View view, String showText, ExpandTabView titles,
			int which) {
		titles.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !titles.getTitle(position).equals(showText)) {
			titles.setTitle(showText, position);
		}

		if (which == 1) {
			Toast.makeText(AllProductListActivity.this, showText, Toast.LENGTH_SHORT).show();
			// The all label clears only this filter; the other filters keep their values.
			if (showText.equals("全部分类")) {
				sort = -1;
				mPage = 1;
				new GetProductListTask().execute(sort, district, circle, order);
			} else {
				SharedPreferences preferences = getSharedPreferences("sorts",
						MODE_PRIVATE);
				String sorts = preferences.getString("sorts", "-1");
				Gson gson = new GsonBuilder().create();
				SortsInfo info = gson.fromJson(sorts, SortsInfo.class);
				SortsInfo.Sort[] sortss = info.getData();
				loop:
				for (int i = 0; i < sortss.length; i++) {
					// Picking a parent name selects that parent's first child id; for example, a
					// parent whose children have ids 12 and 13 sets sort to 12.
					if (showText.equals(sortss[i].getSortName())) {
						Log.d("hqrhqr", String.valueOf(sortss[i].getData()[0]
								.getId()));
						sort = sortss[i].getData()[0].getId();
						mPage = 1;
						new GetProductListTask().execute(sort, district, circle,
								order);
						break;
					}
					// The labeled break leaves both loops once a child matches; if no name
					// matches, no request is sent.
					for (int j = 0; j < sortss[i].getData().length; j++) {
						if (showText.equals(sortss[i].getData()[j]
								.getChildSort())) {
							Log.d("hqrhqr", String.valueOf(sortss[i].getData()[j]
									.getId()));
							sort = sortss[i].getData()[j].getId();
							mPage = 1;
							new GetProductListTask().execute(sort, district, circle,
									order);
							break loop;
						}
					}
				}
			}
		} else if (which == 2) {
			Toast.makeText(AllProductListActivity.this, showText, Toast.LENGTH_SHORT).show();
			if (showText.equals("全部区域")) {
				district = -1;
				circle = -1;
				mPage = 1;
				new GetProductListTask().execute(sort, district, circle, order);
			} else {

				SharedPreferences preferences = getSharedPreferences("circles",
						MODE_PRIVATE);
				String circles = preferences.getString("circles", "-1");
				Gson gson = new GsonBuilder().create();
				CirclesInfo circlesInfo = gson.fromJson(circles, CirclesInfo.class);
				CirclesInfo.District[] circless = circlesInfo.getData();
				loop:
				for (int i = 0; i < circless.length; i++) {
					// A district name sets district and clears circle; a circle name sets both its
					// district and its own id.
					if (showText.equals(circless[i].getDistrictName())) {
						Log.d("hqrhqr", String.valueOf(circless[i].getData()[0]
								.getId()));
						district = circless[i].getDistrictId();
						circle = -1;
						mPage = 1;
						new GetProductListTask().execute(sort, district, circle,
								order);
						break;
					}
					for (int j = 0; j < circless[i].getData().length; j++) {
						if (showText
								.equals(circless[i].getData()[j].getCircle())) {
							Log.d("hqrhqr", String.valueOf(circless[i].getData()[j]
									.getId()));
							district = circless[i].getDistrictId();
							circle = circless[i].getData()[j].getId();
							mPage = 1;
							new GetProductListTask().execute(sort, district, circle,
									order);
							break loop;
						}
					}
				}

			}
		} else if (which == 3) {
			// order is the label's position plus one, so 价格低到高 at index 2 gives order 3; an
			// unknown label changes nothing.
			String[] array = { "最热门", "新发布", "价格低到高", "价格高到低", "离我最近" };
			for (int i = 0; i < array.length; i++) {
				if (showText.equals(array[i])) {
					Toast.makeText(AllProductListActivity.this, showText, Toast.LENGTH_SHORT)
							.show();
					Log.d("hqrhqr", String.valueOf(i + 1));
					order = i + 1;
					mPage = 1;
					new GetProductListTask().execute(sort, district, circle, order);
					break;
				}
			}
		}
	}

	/**
	 * Compares by reference and returns -1 for a view not in mViewArray, in which case onRefresh
	 * leaves the titles alone.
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
		// When onPressBack returns false the activity finishes; otherwise the press is consumed.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	class GetProductListTask extends AsyncTask<Object, Void, AllProductInfo> {

		@Override
		protected AllProductInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.home.allProduct");
			map.put("perPage", 150);
			// Only the filters that are set are sent; keyword comes from the intent and is sent on
			// every reload.
			if (keyword != null) {
				map.put("keyword", keyword);
			}
			if (sort != -1) {
				map.put("sort", sort);
			}
			if (district != -1) {
				map.put("district", district);
			}
			if (circle != -1) {
				map.put("circle", circle);
			}
			if (order != -1) {
				map.put("order", order);
			}
			// The device's place, for the order "离我最近".
			BaseApplication app = (BaseApplication) getApplication();
			map.put("lng", app.lng);
			map.put("lat", app.lat);
			return HttpHelper.getInstance().doHttpPost(
					"http://mapi.coupon-service.example/android", map, AllProductInfo.class);

		}

		@Override
		protected void onPostExecute(AllProductInfo result) {
			super.onPostExecute(result);
			// Closes the dialog shown in bindUI and hides the footer's inner view before handling
			// the result.
			removeDialog(1);
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(
					View.GONE);
			if (result != null) {
				productsListView.onRefreshComplete(6);
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {
						// Rounds up: an item count of 45 gives 45/20 = 2 with remainder 5, so
						// mPages becomes 3.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = result.getItemCount() / LIMIT + 1;
						}
						// The footer is added only if absent and is removed once mPage reaches
						// mPages, so it stays only while more pages remain.
						if (productsListView.getFooterViewsCount() == 0) {
							productsListView.addFooterView(mFooterView, null,
									false);
						}
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							productsListView.removeFooterView(mFooterView);
						}
						data = result.getData();
						// Page 1 replaces the rows and scrolls to the top; a later page appends
						// and selects the previous last row, count minus one.
						if (mPage == 1) {
							productsAdapter.setData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(0);
						} else if (mPage <= mPages) {
							int size = productsAdapter.getCount() - 1;
							productsAdapter.addData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(size);
						}
					} else {
						// A success with no rows clears the list and drops the footer.
						productsListView.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						productsAdapter.setData(new AllProductInfo.Data[0]);
						productsAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					// Code 1003 also clears the list; any other code shows a server error.
					productsListView.removeFooterView(mFooterView);
					productsAdapter.setData(new AllProductInfo.Data[0]);
					productsAdapter.notifyDataSetChanged();
				} else {
					showServerError();
				}
			} else {
				productsListView.onRefreshComplete(5);
				showNetworkError();
				// After a network failure mPage steps back by one but never below 1; for example,
				// 3 becomes 2 and 1 stays 1.
				mPage = mPage > 1 ? mPage - 1 : mPage;
			}
		}

	}
	

}
