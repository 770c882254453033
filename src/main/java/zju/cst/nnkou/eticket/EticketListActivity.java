/*
 * Shows a pull-to-refresh list of e-tickets under a three-page banner ViewPager, with three filter
 * tabs for category, area and ordering that re-query the server. bindUI builds the adapters and
 * tab views, then starts GetScrollTask to fill the banner and GetEticketListTask to fill the list.
 * Each tab selection goes to onRefresh, which turns the chosen label into the shared fields sort,
 * district, circle and order, resets mPage to 1 and starts a new list task. That task reads those
 * fields on its background thread, and its onPostExecute updates the adapter, the footer and
 * mPages. initDots reads views, so bindUI must have run before it.
 */
package zju.cst.nnkou.eticket;

import android.app.Activity;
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
import zju.cst.nnkou.adapter.EticketAdapter;
import zju.cst.nnkou.adapter.EticketViewPaperAdapter;
import zju.cst.nnkou.bean.CirclesInfo;
import zju.cst.nnkou.bean.EticketInfo;
import zju.cst.nnkou.bean.SortsInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewLeft;
import zju.cst.nnkou.view.ViewMiddle;
import zju.cst.nnkou.view.ViewRight;
import zju.cst.nnkou.widget.PTRListView;

public class EticketListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private PTRListView productsListView; // 优惠券列表
	EticketAdapter productsAdapter; // 优惠券数据适配器
	/**
	 * Holds the rows from the most recent list response; the adapter keeps its own copy of what is
	 * shown.
	 */
	EticketInfo.Data[] data;
	/**
	 * Added to the list only while more pages remain, and hidden or removed once the last page is
	 * reached.
	 */
	private View mFooterView; // 页脚View，添加到ListView显示更多信息
	/**
	 * sort, district, circle and order use -1 for "no filter"; GetEticketListTask only sends a field
	 * while it is not -1.
	 */
	private int sort = -1; // 优惠券分类
	private int district = -1; // 优惠券商圈
	private int circle = -1; // 商家商圈
	private int order = -1; // 优惠券排序
	/**
	 * Every filter change in onRefresh resets this to 1, so the next response replaces the list
	 * instead of appending to it.
	 */
	private long mPage = 1; // 商品数据分页，默认显示第1页
	private long mPages = 0; // 商品最大页pages
	/**
	 * Used only to work out mPages from the item count; the request itself asks for perPage 150.
	 */
	private int LIMIT = 20; // 单页显示限制的数据项
	private int mVisibleLastIndex = 0;

	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>(); // 分类主UI
	private ViewLeft viewLeft; // 分类导航1
	private ViewMiddle viewMiddle; // 分类导航2
	private ViewRight viewRight; // 分类导航3

	private List<View> views;
	EticketInfo.Data[] ScrollData;

	private ViewPager vp;
	private EticketViewPaperAdapter vpAdapter;
	private ImageView[] dots;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.products_list);// 带tab的产品列表视图
		// initDots sizes the dot array from views, which is only filled in bindUI, so views must
		// already be set when this runs.
		initDots();
	}

	@Override
	public void populateUI() {
		super.populateUI();
		// 初始化商品列表显示视图,商品列表+TAB页面
		productsListView = (PTRListView) findViewById(R.id.yhqs_list);
		expandTabView = (ExpandTabView) findViewById(R.id.sortstab);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		// 初始化跟UI相关的业务,例如文字变化、UI显示和消失、提醒、更新组件显示数据等等
		title.setText("电子券");
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);

		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.book_footerview,
				null);

		// 设置ListView的Adapter
		productsAdapter = new EticketAdapter(this,new EticketInfo.Data[0]);
		productsListView.setAdapter(productsAdapter);

		// 显示菜单头部
		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewMiddle(this);
		viewRight = new ViewRight(this, 2);
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);

		// The titles are in the same order as mViewArray, so title index i belongs to tab view i,
		// which getPositon relies on.
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部分类");
		mTextArray.add("全部区域");
		mTextArray.add("最热门");

		expandTabView.setValue(mTextArray, mViewArray);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.listitem_giftcard, null));// 定义要滑动的页面
		views.add(inflater.inflate(R.layout.listitem_giftcard, null));
		views.add(inflater.inflate(R.layout.listitem_giftcard, null));

		vpAdapter = new EticketViewPaperAdapter(views,new EticketInfo.Data[0], this);// 准备适配器

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);// 设置适配器
		vp.setOnPageChangeListener(this);

		// The banner and list requests run independently, and either one may finish first.
		new GetScrollTask().execute();

		// 开始正式加载页面数据之前，要显示一个“正在加载”信息，有Loading框
		showDialog(1);

		// 获取数据
		new GetEticketListTask().execute(sort, district, circle, order);
	}

	@Override
	public void bindListener() {
		super.bindListener();

		// 设置按钮响应事件回调方法
		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EticketListActivity.this,
						// 跳转到处理搜索的视图
						SearchActivity.class);
				startActivity(intent);
			}
		});

		// 绑定分类菜单的事件监听器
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

		// 设置ListView的item点击事件
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list adapter supplies EticketInfo.Data items, so the cast matches what it
				// holds.
				EticketInfo.Data data = (EticketInfo.Data) parent.getItemAtPosition(position);
				Bundle arg = new Bundle();

				// The detail screen gets the ticket id and title through the extras bundle.
				arg.putInt("id", data.getId());
				arg.putString("title", data.getTitle());

				Intent it = new Intent(EticketListActivity.this,
						GiftCardDetailActivity.class);
				it.putExtras(arg);
				startActivity(it);
			}
		});

	}

	/** 初始化小圆点 **/

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		// Takes the first views.size() children of the dot container, one per banner page, so the
		// layout needs at least that many ImageView children.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
		}

		currentIndex = 0;
		// Enabled means grey and disabled means selected, so only the current dot is disabled.
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Ignores positions outside the pages and repeats of the current one; with 3 pages,
		// position 3 or -1 returns at once.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		// Selects the new dot before clearing the old one, then records the new position for the
		// next change.
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// 状态改变

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 滚动时

	}

	@Override
	public void onPageSelected(int arg0) {
		// 新的页面被选中时
		setCurrentDot(arg0);

	}

	private void onRefresh(View view, String showText,
			ExpandTabView expandTabView, int type) {
		// Closes the open dropdown first, then updates the matching tab title only if the text
		// actually changed.
		expandTabView.onPressBack();
		int position = getPositon(view);
		// A position of -1 means the view is not one of the three tabs, so no title is touched.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}

		// type 1 is the category tab, type 2 the area tab and type 3 the ordering tab, as passed
		// by the listeners in bindListener.
		if (type == 1) {

			Toast.makeText(EticketListActivity.this, showText,
					Toast.LENGTH_SHORT).show();
			if (!showText.equals("全部分类")) {
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"sorts", Activity.MODE_PRIVATE);
				// The category tree is stored as JSON under the "sorts" key and parsed again on
				// every selection.
				String result = mySharedPreferences.getString("sorts", "-1");
				Gson gson = new GsonBuilder().create();
				SortsInfo sortsInfo = gson.fromJson(result, SortsInfo.class);
				SortsInfo.Sort[] sortData = sortsInfo.getData();
				loop:
				for (int item = 0; item < sortData.length; item++) {
					if (showText.equals(sortData[item].getSortName())) {
						Log.d("hqrhqr", String.valueOf(sortData[item].getData()[0].getId()));
						this.sort = sortData[item].getData()[0].getId();
						mPage = 1;
						new GetEticketListTask().execute(sort, district, circle,
								order);
						break;
					}
					for (int childitem = 0; childitem < sortData[item].getData().length; childitem++) {
						if (showText.equals(sortData[item].getData()[childitem]
								.getChildSort())) {
							Log.d("hqrhqr", String.valueOf(sortData[item].getData()[childitem].getId()));
							this.sort = sortData[item].getData()[childitem]
									.getId();
							mPage = 1;
							new GetEticketListTask().execute(sort, district,
									circle, order);
							break loop;
						}
					}
				}
			} else {
				this.sort = -1;
				mPage = 1;
				// "全部分类" clears the category filter, so the request omits the sort field.
				new GetEticketListTask()
						.execute(sort, district, circle, order);
			}

		} else if (type == 2) {

			Toast.makeText(EticketListActivity.this, showText,
					Toast.LENGTH_SHORT).show();
			if (!showText.equals("全部区域")) {
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"circles", Activity.MODE_PRIVATE);
				String result = mySharedPreferences.getString("circles", "-1");
				Gson gson = new GsonBuilder().create();
				CirclesInfo circleInfo = gson.fromJson(result, CirclesInfo.class);
				// An area name sets district to the first child's id and clears circle; a circle
				// name sets district to its parent's district id and circle to its own id.
				CirclesInfo.District[] circleData = circleInfo.getData();
				loop:
				for (int item = 0; item < circleData.length; item++) {
					if (showText.equals(circleData[item].getDistrictName())) {
						Log.d("hqrhqr", String.valueOf(circleData[item].getData()[0].getId()));
						this.district = circleData[item].getData()[0].getId();
						this.circle = -1;
						mPage = 1;
						new GetEticketListTask().execute(sort, district, circle,
								order);
						break;
					}
					for (int childitem = 0; childitem < circleData[item]
							.getData().length; childitem++) {
						if (showText.equals(circleData[item].getData()[childitem]
								.getCircle())) {
							Log.d("hqrhqr", String.valueOf(circleData[item].getData()[childitem].getId()));
							this.district = circleData[item].getDistrictId();
							this.circle = circleData[item].getData()[childitem]
									.getId();
							mPage = 1;
							new GetEticketListTask().execute(sort, district,
									circle, order);
							break loop;
						}
					}
				}
			} else {
				// "全部区域" clears both area fields so neither is sent.
				this.district = -1;
				this.circle = -1;
				mPage = 1;
				new GetEticketListTask()
						.execute(sort, district, circle, order);
			}
		} else if (type == 3) {
			// The order code is the label's index plus one: "价格低到高" is at index 2 and gives order
			// 3. A label not in this list changes nothing and starts no request.
			String[] orders = { "最热门", "新发布", "价格低到高", "价格高到低", "离我最近" };
			for (int i = 0; i < orders.length; i++) {
				if (showText.equals(orders[i])) {
					Toast.makeText(EticketListActivity.this, showText,
							Toast.LENGTH_SHORT).show();
					this.order = i + 1;
					Log.d("hqrhqr", String.valueOf(this.order));
					mPage = 1;
					new GetEticketListTask().execute(sort, district, circle,
							order);
					break;
				}
			}

		}
	}

	/**
	 * 根据view获取当前点击位置
	 */
	private int getPositon(View view) {
		// Matches by reference, not equals, because the tab views are the same instances that were
		// added in bindUI.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == view) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// When onPressBack returns false the activity finishes; otherwise the back press only
		// closes the tab dropdown.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	/**
	 * 获取优惠券列表task
	 */
	class GetEticketListTask extends AsyncTask<Object, Void, EticketInfo> {

		@Override
		protected EticketInfo doInBackground(Object... params) {

			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("method", "nnkou.eticket.list");
			if (sort != -1) {
				postParams.put("sort", params[0]);
			}
			if (district != -1) {
				postParams.put("district", params[1]);
			}
			if (circle != -1) {
				postParams.put("circle", params[2]);
			}
			if (order != -1) {
				postParams.put("order", params[3]);
			}

			postParams.put("perPage", 150);

			return HttpHelper.getInstance().doHttpPost("http://api.example/android",
					postParams, EticketInfo.class);

		}

		@Override
		protected void onPostExecute(EticketInfo result) {

			super.onPostExecute(result);
			removeDialog(1);
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(
					View.GONE);
			if (result != null) {
				// The argument to onRefreshComplete differs between a response (6) and no response
				// (5).
				productsListView.onRefreshComplete(6);
				if(1000 == result.getError()){
					if (result.getData() != null && result.getData().length > 0) {
						// 显示更多商品,如果超过1页，就加入footview
						// 获取最大页
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = (result.getItemCount() / LIMIT) + 1;
						}
						// Adds the footer only when there is none yet, so repeated responses never
						// stack footers.
						if (productsListView.getFooterViewsCount() == 0) {
							productsListView.addFooterView(mFooterView, null,
									false);
						}
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}
						// On or past the last page, the footer is hidden and removed, so it cannot
						// offer more pages.
						if (mPage >= mPages) {
							// 一页显示完毕时，footview的visibility就为gone
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							productsListView.removeFooterView(mFooterView);
						}
						// 设置数据并刷新
						data = result.getData();
						if (mPage == 1) {
							// 第一页时，直接加载数据
							productsAdapter.setData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(0);
						} else if (mPage <= mPages) {
							// Taken before new rows are added, so it points at the last old row
							// and the list stays there with the new rows below it.
							int next_page_index = productsAdapter.getCount() - 1;
							// 第二页后，适配器调用addData添加数据，使用notifyDataSetChanged()提供数据变化的通知并重绘listView组件
							productsAdapter.addData(data);
							productsAdapter.notifyDataSetChanged();
							productsListView.setSelection(next_page_index);
						}

					} else {
						// 当没有数据时，移除footview，这里处理封分页的数据情况
						productsListView.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						// 当没有数据时，也要更新数组为空
						EticketInfo.Data [] nulldatas = new EticketInfo.Data[0];
						productsAdapter.setData(nulldatas);
						productsAdapter.notifyDataSetChanged();
					}
				}else if(1003 == result.getError()){
					// Code 1003 also clears the list, but leaves the footer as it was.
					EticketInfo.Data [] nulldatas = new EticketInfo.Data[0];
					productsAdapter.setData(nulldatas);
					productsAdapter.notifyDataSetChanged();
				}else{
					showServerError();
				}
			} else {
				// 网络异常或者服务器异常
				productsListView.onRefreshComplete(5);
				showNetworkError();
				// A failed request moves mPage back one page, so a later request asks for the same
				// page again; page 1 never goes lower.
				if (mPage > 1) {
					// 网络引发异常，退回到上一页
					mPage--;
				}
			}
		}
	}
	
	class GetScrollTask extends AsyncTask<Object,Void,EticketInfo>{
		/**
		 * Asks for the banner items with only a method field and no filters.
		 */
		@Override
		protected EticketInfo doInBackground(Object... params) {
			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("method", "nnkou.eticket.EticketScroll3");
			
			return HttpHelper.getInstance().doHttpPost("http://api.example/android",
					postParams, EticketInfo.class);
		}
		
		@Override
		protected void onPostExecute(EticketInfo result) {
			super.onPostExecute(result);
			
			if (result != null) {
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {

						ScrollData = result.getData();
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
					}else{
						ScrollData = new EticketInfo.Data[0];
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
					}
				}else if(1003 == result.getError()){
					ScrollData = new EticketInfo.Data[0];
					vpAdapter.setData(ScrollData);
					vpAdapter.notifyDataSetChanged();
				}
				else{
					showServerError();
				}
			} else {
				// 网络异常或者服务器异常
				showNetworkError();
			}
		}
		
	}

}
