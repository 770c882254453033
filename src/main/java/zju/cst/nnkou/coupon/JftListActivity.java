/*
 * Shows a pull-to-refresh list of items from a remote service, below a three-page banner pager
 * with dot indicators and a row of three dropdown filter tabs. bindUI builds empty adapters, the
 * tab views and the banner pages, then starts two background posts: one fills the banner adapter,
 * the other fills or extends the list. bindListener must follow bindUI, since it attaches
 * listeners to the tab views that bindUI creates. A dropdown pick only closes the popup, retitles
 * the matching tab and shows a toast. A tapped list row opens a detail screen with that row's id.
 */
package zju.cst.nnkou.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.JFTAdapter;
import zju.cst.nnkou.adapter.JFTViewPaperAdapter;
import zju.cst.nnkou.bean.JFTInfo;
import zju.cst.nnkou.bean.JFTViewPage;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewLeft;
import zju.cst.nnkou.view.ViewMiddle;
import zju.cst.nnkou.view.ViewRight;
import zju.cst.nnkou.widget.PTRListView;

public class JftListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private PTRListView productsListView;
	/**
	 * Last batch of rows returned by the list request.
	 */
	JFTInfo.Data[] data;
	JFTAdapter productsAdapter;
	/**
	 * Banner data from the latest scroll request; an empty array when none came back.
	 */
	JFTViewPage.VPData[] ScrollData;

	private ViewPager vp;
	private JFTViewPaperAdapter vpAdapter;
	private List<View> views;
	private ImageView[] dots;
	/**
	 * Index of the dot currently shown disabled, which marks the visible banner page.
	 */
	private int currentIndex;

	/**
	 * Current page number, starting at 1; page 1 replaces the list rather than appending to it.
	 */
	private long mPage = 1;
	private int mOrder = 0;
	/**
	 * Total page count, derived from the reported item count and LIMIT.
	 */
	private long mPages = 0;
	private int LIMIT = 20;

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * The three dropdown views in tab order; a view's index here is its tab position.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.useLayout(R.layout.products_list);
		// Relies on views already holding the banner pages, because its size sets how many dots
		// are read from the layout.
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
		title.setText("银联积分通");
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		productsAdapter = new JFTAdapter(this, new JFTInfo.Data[0]);
		productsListView.setAdapter(productsAdapter);
		
		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewMiddle(this);
		viewRight = new ViewRight(this,1);
		
		// Added in the same order as the titles below, so tab i pairs the view at index i with
		// title i.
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
		// Starts with no banner data; GetScrollTask supplies it later.
		vpAdapter = new JFTViewPaperAdapter(views, new JFTViewPage.VPData[0]);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		// Both tasks start only after the adapters exist, since their onPostExecute methods update
		// them.
		new GetScrollTask().execute();

		new GetJftListTask().execute(mOrder, mPage);

	}

	@Override
	public void bindListener() {
		super.bindListener();
		rl_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(JftListActivity.this, SearchActivity.class);
				startActivity(i);
			}
		});
		
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText,expandTabView);
			}
		});
		
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewMiddle, showText, expandTabView);
			}
		});
		
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText, expandTabView);
			}
		});
	

		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The adapter item is cast to a row object, and its id goes to the detail screen
				// under the key "id".
				JFTInfo.Data p = (JFTInfo.Data) parent.getItemAtPosition(pos);
				Bundle b = new Bundle();
				b.putInt("id", p.getId());
				Intent i = new Intent(JftListActivity.this, JFTDetailActivity.class);
				i.putExtras(b);
				startActivity(i);
			}
		});
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// One dot per banner page, taken in order from the first children of the layout ll; all
		// start enabled, then dot 0 is disabled to mark the first page.
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * Moves the disabled mark to the selected page. For example, going from dot 0 to dot 2
	 * disables dot 2, re-enables dot 0 and sets currentIndex to 2. Positions outside
	 * 0..views.size()-1, or equal to the current one, change nothing.
	 */
	private void setCurrentDot(int position) {
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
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
	 * Closes the open dropdown, then retitles the tab that owns the view, but only when its title
	 * differs from showText. A view not in mViewArray gives -1 and leaves the titles alone.
	 */
	private void onRefresh(View view, String showText, ExpandTabView etv) {
		etv.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !etv.getTitle(position).equals(showText)) {
			etv.setTitle(showText, position);
		}
		Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();

	}
	/**
	 * Matches by reference, not equals, and returns -1 when the view is not one of the three tabs.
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
		// Finishes only when onPressBack returns false, so a back press goes to the tab view
		// first.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	class GetScrollTask extends AsyncTask<Object, Void, JFTViewPage> {
		@Override
		protected JFTViewPage doInBackground(Object... params) {
			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("method", "nnkou.jft.JftScroll3");
			return HttpHelper.getInstance().doHttpPost(
					"http://mapi.example/android",
					postParams, JFTViewPage.class);
		}

		@Override
		protected void onPostExecute(JFTViewPage result) {
			super.onPostExecute(result);
			// A null result gives the network error. Code 1000 with data fills the banner; code
			// 1000 without data, or code 1003, clears it; any other code gives the server error.
			if (result != null) {
				if (1000 == result.getError()) {
					if (result.getData() != null
							&& result.getData().length > 0) {
						ScrollData = result.getData();
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
					} else {
						ScrollData = new JFTViewPage.VPData[0];
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					ScrollData = new JFTViewPage.VPData[0];
					vpAdapter.setData(ScrollData);
					vpAdapter.notifyDataSetChanged();
				} else
					showServerError();
			} else {
				showNetworkError();
			}
		}
	}

	class GetJftListTask extends AsyncTask<Object, Void, JFTInfo> {
		@Override
		protected JFTInfo doInBackground(Object... params) {
			switch (mOrder) {
			// every sort order currently sends the same request
			default:
				// The request is built from fixed values only: the method name and a perPage of
				// 150.
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("method", "nnkou.jft.list");
				postParams.put("perPage", 150);
				return HttpHelper.getInstance().doHttpPost(
						"http://mapi.example/android",
						postParams, JFTInfo.class);
			}
		}

		@Override
		protected void onPostExecute(JFTInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Called on every non-null response, before the error code is checked.
				productsListView.onRefreshComplete(6);
				if (1000 == result.getError()) {
					if (result.getData() != null
							&& result.getData().length > 0) {
						// Ceiling division: an item count of 45 gives 45 / 20 = 2 with remainder
						// 5, so mPages becomes 3; a count of 40 gives exactly 2.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0)
							mPages = (result.getItemCount() / LIMIT) + 1;

						if (productsListView.getFooterViewsCount() == 0) {
						}
						data = result.getData();
						// Page 1 replaces the rows and scrolls to the top. A later page up to
						// mPages is appended, and a page past mPages is dropped.
						if (mPage == 1) {
							productsAdapter.setData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(0);
						} else if (mPage <= mPages) {
							// Index of the last row before appending, e.g. 19 when 20 rows are
							// shown, so the view stays at the seam between old and new rows.
							int index = productsAdapter.getCount() - 1;
							productsAdapter.addData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(index);
						}
					} else {
						// An empty response clears the list, whatever page was requested.
						productsAdapter.setData(new JFTInfo.Data[0]);
						productsAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					productsAdapter.setData(new JFTInfo.Data[0]);
					productsAdapter.notifyDataSetChanged();
				} else
					showServerError();
			} else {
				// A failed request steps mPage back by one, never below 1.
				productsListView.onRefreshComplete(5);
				showNetworkError();
				if (mPage > 1)
					mPage--;
			}
		}

	}
}
