/*
 * Shows a gift card screen with a swipeable header pager of cards and a row of indicator dots,
 * above a list filtered through three drop-down tabs for category, area and ordering. The filter
 * choices live in the sort, district, circle and order fields, where -1 means no filter. Each tab
 * choice goes through onRefresh, which updates the matching field, resets mPage to 1 and starts a
 * new GetGiftCardListTask. Both AsyncTasks post to one endpoint and fill their adapters in
 * onPostExecute on the UI thread. populateUI must find the views before bindUI builds the adapters
 * and tabs, and bindUI must run before bindListener and initDots, which use the objects it
 * creates.
 */
package zju.cst.nnkou.eticket;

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
import zju.cst.nnkou.adapter.GiftCardAdapter;
import zju.cst.nnkou.adapter.GiftCardViewPaperAdapter;
import zju.cst.nnkou.bean.CirclesInfo;
import zju.cst.nnkou.bean.GiftCardInfo;
import zju.cst.nnkou.bean.SortsInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewLeft;
import zju.cst.nnkou.view.ViewMiddle;
import zju.cst.nnkou.view.ViewRight;
import zju.cst.nnkou.widget.PTRListView;

public class GiftCardListActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private ExpandTabView expandTabView;
	private ViewMiddle viewMiddle;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	/**
	 * Filter values for the list request; a value of -1 leaves that key out of the request
	 * entirely.
	 */
	private int sort = -1, district = -1, circle = -1, order = -1;
	private PTRListView productsListView;
	/**
	 * Page currently shown, starting at 1; every filter change resets it to 1, and a failed
	 * request steps it back by one when it is above 1.
	 */
	private long mPage = 1;
	/**
	 * Total page count derived from the server's item count in GetGiftCardListTask; it stays 0
	 * until the first successful answer with items.
	 */
	private long mPages = 0;
	/**
	 * Items per page, used only to turn the server's item count into mPages.
	 */
	private int LIMIT = 20;
	private int mVisibleLastIndex = 0;
	private GiftCardAdapter productsAdapter;
	private View mFooterView;
	/**
	 * Tab content views in tab order; getPositon uses the index in this list as the tab position.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	//滚动
	private ViewPager vp;
    private GiftCardViewPaperAdapter vpAdapter;
    private List<View> views;
    /**
     * Cards last handed to the header pager; replaced by an empty array when the server returns
     * none.
     */
    GiftCardInfo.Data[] ScrollData;
    
    //底部小点图片
    private ImageView[] dots ;
    //记录当前选中位置
    private int currentIndex;
    
    /**
     * Array from the most recent successful list response, either set into the adapter or appended
     * to it.
     */
    GiftCardInfo.Data[] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		useLayout(R.layout.products_list);
		
		//初始化底部小点
        initDots();
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		
		productsListView = (PTRListView)findViewById(R.id.yhqs_list);
		expandTabView = (ExpandTabView) findViewById(R.id.sortstab);	
		
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		
		title.setText("礼品卡");
		
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		
		// Inflated once, then added to or removed from the list as the page state changes in
		// GetGiftCardListTask.
		mFooterView = LayoutInflater.from(GiftCardListActivity.this).inflate(R.layout.book_footerview, null);
		
		// Starts with an empty array so the list has an adapter before any response arrives.
		productsAdapter = new GiftCardAdapter(this, new GiftCardInfo.Data[0]);
		productsListView.setAdapter(productsAdapter);
		
		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewMiddle(this);
		viewRight = new ViewRight(this, 2);
		// The order here must match mTextArray below: index 0 is category, 1 is area, 2 is
		// ordering. The initial category and area titles are also the texts onRefresh treats as
		// clearing that filter.
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部分类");
		mTextArray.add("全部区域");
		mTextArray.add("最热门");
		expandTabView.setValue(mTextArray, mViewArray);
		
		//滚动
		LayoutInflater mInflater=LayoutInflater.from(this);
		// Three pages; initDots makes one dot per page from the children of R.id.ll, so that
		// layout needs at least this many children.
		views =new ArrayList<View>();
	    views.add(mInflater.inflate(R.layout.listitem_giftcard, null));
	    views.add(mInflater.inflate(R.layout.listitem_giftcard, null));
	    views.add(mInflater.inflate(R.layout.listitem_giftcard, null));
	    // The pager starts with no card data; GetScrollTask supplies it later.
	    vpAdapter =new GiftCardViewPaperAdapter(views,new GiftCardInfo.Data[0],this);
	    vp =(ViewPager) findViewById(R.id.viewpager);
	    vp.setAdapter(vpAdapter);
	    // Page changes drive setCurrentDot. After this, the method starts the header task, shows
	    // dialog 1 and requests the first page with all filters at -1. Dialog 1 stays up until
	    // GetGiftCardListTask.onPostExecute removes it.
	    vp.setOnPageChangeListener(this);
	    
	    // 执行滚动任务
	    new GetScrollTask().execute();
	    
	    // 执行显示列表任务
	 	showDialog(1);
		// 请求数据   
	    new GetGiftCardListTask().execute(sort, district, circle, order);
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		
		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GiftCardListActivity.this, SearchActivity.class);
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
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The clicked row's item is a GiftCardInfo.Data; its id and title travel to the
				// detail screen as Bundle extras.
				GiftCardInfo.Data data = (GiftCardInfo.Data) adapterView.getItemAtPosition(position);
				
				Bundle bundle = new Bundle();
				bundle.putInt("id", data.getId());
				bundle.putString("title", data.getTitle());
				Intent intent = new Intent(GiftCardListActivity.this, GiftCardDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	/**  
     * 初始化小点  
     */    
    private void initDots() {    
    	// Reads views.size(), so bindUI must already have filled views, or this throws.
    	LinearLayout ll = (LinearLayout)findViewById(R.id.ll);    
           
        dots = new ImageView[views.size()];    
            
        //循环取得小点图片    
        for (int i = 0; i < views.size(); i++) {    
            // Dot i is the i-th child of the container; enabled means not selected, and disabled
            // marks the current page.
            dots[i] = (ImageView)ll.getChildAt(i);    
            dots[i].setEnabled(true);//都设为未选中    
        }   
            
        currentIndex = 0;        
        // Page 0 is selected first, matching the pager's starting page.
        dots[currentIndex].setEnabled(false);//设置为选中状态    
    }    
	 
    /**  
     * 当滑动状态改变时调用  
     */    
    @Override  
    public void onPageScrollStateChanged(int arg0) {    
    	
    }    
  
    /**  
     * 当当前页面被滑动时调用  
     */    
    @Override  
    public void onPageScrolled(int arg0, float arg1, int arg2) {    
    	
    }    
  
    /**  
     * 当新的页面被选中时调用  
     */    
    @Override  
    public void onPageSelected(int arg0) {    
    	//设置底部小点选中状态    
        setCurrentDot(arg0);    
    }    
		   
    /**  
     * 设置当前页面的小点为选中状态  
     */    
    private void setCurrentDot(int positon) {    
        // Skips positions outside the page range. It also skips reselecting the current dot, which
        // would disable and then re-enable the same dot and leave none selected.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {       
            return;    
        }    
           
        // Example: with dot 0 selected, swiping to page 2 disables dot 2, re-enables dot 0 and
        // sets currentIndex to 2.
        dots[positon].setEnabled(false);    
        dots[currentIndex].setEnabled(true);    
            
        currentIndex = positon;      
    } 
	
	/**
	 * Loads the cards for the header pager; it ignores any execute arguments.
	 */
	class GetScrollTask extends AsyncTask<Object, Void, GiftCardInfo> {
		@Override
		protected GiftCardInfo doInBackground(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("method", "nnkou.prizecard.prizeCardScroll3");
		
				return HttpHelper.getInstance().doHttpPost("http://api.example/android", map, GiftCardInfo.class);
		
		}
		
		@Override
		protected void onPostExecute(GiftCardInfo result) {
			super.onPostExecute(result);
			
			if (result != null) {
				// Error code 1000 is success, 1003 is treated as no data, and any other code shows
				// a server error. A null result from doHttpPost shows a network error.
				if (1000 == result.getError()) {
					
					if (result.getData() != null && result.getData().length > 0) {
						
						ScrollData = result.getData();
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
						
					} else {
						// Success without cards clears the pager with an empty array, the same as
						// code 1003.
						ScrollData = new GiftCardInfo.Data[0];
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();	
					}
				} else if (1003 == result.getError()) {
										
					ScrollData = new GiftCardInfo.Data[0];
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
	
	
	/**
	 * Loads the filtered list; execute takes sort, district, circle and order in that order.
	 */
	class GetGiftCardListTask extends AsyncTask<Object, Void, GiftCardInfo> {
		@Override
		protected GiftCardInfo doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.prizecard.list");
			// Each filter is sent only when its field is not -1, and the value sent is the
			// matching execute argument.
			if (sort != -1) {
				map.put("sort", params[0]);
			}
			if (district != -1) {
				map.put("district", params[1]);
			}
			if (circle != -1) {
				map.put("circle", params[2]);
			}
			if (order != -1) {
				map.put("order", params[3]);
			}
			 // The page size asked of the server is fixed at 150 items.
			 map.put("perPage", 150);
			return HttpHelper.getInstance().doHttpPost("http://api.example/android", map, GiftCardInfo.class);
		}
		
		@Override
		protected void onPostExecute(GiftCardInfo result) {
			super.onPostExecute(result);
			
			// Closes dialog 1, opened in bindUI, on every outcome.
			removeDialog(1);
			
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);

			
			if (result != null) {
				// Ends the pull-to-refresh state for any non-null response.
				productsListView.onRefreshComplete(6);
				if (1000 == result.getError()) {
					
					if (result.getData() != null && result.getData().length > 0) {
						// Ceiling of itemCount / LIMIT. For example, 45 items give 45/20 = 2 with
						// remainder 5, so mPages becomes 3, while 40 items give exactly 2.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = result.getItemCount() / LIMIT + 1;
						}
						
						// Adds the footer only once, as a non-selectable row, then shows it while
						// more pages remain.
						if (productsListView.getFooterViewsCount() == 0) {
							productsListView.addFooterView(mFooterView, null, false);
						}
				    	if (mFooterView.getVisibility() == View.GONE) {  
				    		mFooterView.setVisibility(View.VISIBLE);  
		            	}  
						// On the last page or beyond, the footer is hidden and taken off the list.
						if (mPage >= mPages) {
				    		if (mFooterView.getVisibility() == View.VISIBLE) {  
				    			mFooterView.setVisibility(View.GONE);  
			            	}  
				    		productsListView.removeFooterView(mFooterView);
						}						
						

						data = result.getData();
						
						// Page 1 replaces the list and scrolls to the top. A later page within
						// range is appended, and the list is positioned at the last old row, index
						// count - 1.
						if(mPage==1) {
							productsAdapter.setData(data);
			                productsAdapter.notifyDataSetChanged();
			                
			                productsListView.setSelection(0);       // 让listview回到列表顶部
						} else if(mPage<=mPages) {
							int index = productsAdapter.getCount() - 1;
							productsAdapter.addData(data);
			                productsAdapter.notifyDataSetChanged();
			                
			                productsListView.setSelection(index);       // 让listview定位到新添加的数据处
						}
						
						
						
					} else {
						// Success with no items empties the list and drops the footer.
						productsListView.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {  
			    			mFooterView.setVisibility(View.GONE);  
		            	}  
						
						productsAdapter.setData(new GiftCardInfo.Data[0]);
						productsAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					// Code 1003 also empties the list; any other code keeps the current rows and
					// only shows an error.
					productsListView.removeFooterView(mFooterView);
					
					productsAdapter.setData(new GiftCardInfo.Data[0]);
	                productsAdapter.notifyDataSetChanged();

				} else {
					showServerError();
				}
			} else {
				// On network failure, mPage is stepped back by one but never below 1.
				productsListView.onRefreshComplete(5);
				showNetworkError();
				
				if(mPage>1)
					mPage--;
			}
			
		}
	}	
	
	/**
	 * Handles a choice from tab view type 1 (category), 2 (area) or 3 (ordering). It closes the
	 * open drop-down, sets the tab title to the chosen text and maps the text to an id. When a
	 * mapping is found, it resets mPage to 1 and requests the list again. Text that matches
	 * nothing leaves the filters unchanged and sends no request.
	 */
	private void onRefresh(View view, String showText, ExpandTabView expandTabView, int type) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		// The title is rewritten only when it differs; a view not in mViewArray gives -1 and no
		// title change.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		if (type == 1) {
			Toast.makeText(GiftCardListActivity.this, showText, Toast.LENGTH_SHORT).show();
			if(showText.equals("全部分类")) {
				sort = -1;
				mPage = 1;
				new GetGiftCardListTask().execute(sort, district, circle, order);
			} else {
				//根据名字读取分类数据数组
				SharedPreferences info = getSharedPreferences("sorts", MODE_PRIVATE);
				// The category tree is read as JSON from the "sorts" preferences. Entries are
				// searched in order, and the first match wins.
				String sorts = info.getString("sorts", "-1");
				
				Gson gson = new GsonBuilder().create();
				SortsInfo sortsInfo = gson.fromJson(sorts, SortsInfo.class);
				SortsInfo.Sort[] sortData = sortsInfo.getData();
				
				// A top-level category name selects the id of its first child entry, and a child
				// name selects that child's id. The labeled break stops both loops once the
				// request is sent.
				outerloop: for(int i=0;i<sortData.length;i++) {
					if(showText.equals(sortData[i].getSortName())) {
						Log.d("hqrhqr", String.valueOf(sortData[i].getData()[0].getId()));
						sort = sortData[i].getData()[0].getId();
						mPage = 1;
						new GetGiftCardListTask().execute(sort, district, circle, order);
						break outerloop;
					} else {
						for(int j=0;j<sortData[i].getData().length;j++) {
							if(showText.equals(sortData[i].getData()[j].getChildSort())) {
								Log.d("hqrhqr", String.valueOf(sortData[i].getData()[j].getId()));
								sort = sortData[i].getData()[j].getId();
								mPage = 1;
								new GetGiftCardListTask().execute(sort, district, circle, order);
								break outerloop;
							}
						}
					}
					
				}
			}
		} else if (type == 2) {
			Toast.makeText(GiftCardListActivity.this, showText, Toast.LENGTH_SHORT).show();
			if(showText.equals("全部区域")) {
				district = -1;
				circle = -1;
				mPage = 1;
				new GetGiftCardListTask().execute(sort, district, circle, order);
			} else {
				//根据名字读取商圈数据数组
				SharedPreferences info = getSharedPreferences("circles", MODE_PRIVATE);
				// The area tree comes as JSON from the "circles" preferences and is searched the
				// same way as the categories.
				String circles = info.getString("circles", "-1");
				
				Gson gson = new GsonBuilder().create();
				CirclesInfo circleInfo = gson.fromJson(circles, CirclesInfo.class);
				CirclesInfo.District[] circleData = circleInfo.getData();
				
				// A district name sets district to the id of its first circle entry and clears
				// circle; a circle name sets circle and its district.
				outerloop: for(int i=0;i<circleData.length;i++) {
					if(showText.equals(circleData[i].getDistrictName())) {
						Log.d("hqrhqr", String.valueOf(circleData[i].getData()[0].getId()));
						district = circleData[i].getData()[0].getId();
						circle = -1;
						mPage = 1;
						new GetGiftCardListTask().execute(sort, district, circle, order);
						break outerloop;
					} else {
						for(int j=0;j<circleData[i].getData().length;j++) {
							if(showText.equals(circleData[i].getData()[j].getCircle())) {
								Log.d("hqrhqr", String.valueOf(circleData[i].getData()[j].getId()));
								district = circleData[i].getDistrictId();
								circle = circleData[i].getData()[j].getId();
								mPage = 1;
								new GetGiftCardListTask().execute(sort, district, circle, order);
								break outerloop;
							}
						}
					}
					
				}
			}
		} else if (type == 3) {
			// The order code is the 1-based index in this array, so "最热门" sends 1 and "离我最近" sends
			// 5. Unknown text shows no toast and sends nothing.
			String[] orders = {"最热门", "新发布", "价格低到高", "价格高到低", "离我最近"};
			for(int i=0;i<orders.length;i++) {
				if(showText.equals(orders[i])) {
					Toast.makeText(GiftCardListActivity.this, showText, Toast.LENGTH_SHORT).show();
					order = i+1;
					mPage = 1;
					Log.d("hqrhqr", String.valueOf(i+1));
					new GetGiftCardListTask().execute(sort, district, circle, order);
					break;
				}
			}
		}
	}
	
	/**
	 * Compares views by identity and returns the tab index 0 to 2, or -1 when the view is not
	 * found.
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
		// Finishes the activity only when onPressBack returns false; otherwise the back press goes
		// only to the tab view.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}	
}
