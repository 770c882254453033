/*
 * Shows a list of coupon stores under a banner ViewPager of promotions and three filter tabs:
 * category, area and ordering. bindUI creates the adapters and tabs, then starts two AsyncTasks:
 * one fills the banner and one requests the store list. Each tab selection goes through onRefresh,
 * which maps the chosen label onto the sort, district, circle or order fields, resets mPage to 1
 * and runs the list task again. That task reads those shared fields in the background, and its
 * result handler updates the adapter, the page count and the footer view. The dots under the
 * banner follow the selected page through onPageSelected.
 */
package zju.cst.nnkou.coupon;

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
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.CouponStoreAdapter;
import zju.cst.nnkou.adapter.CouponViewPaperAdapter;
import zju.cst.nnkou.bean.CirclesInfo;
import zju.cst.nnkou.bean.CouponInfo;
import zju.cst.nnkou.bean.CouponStoreInfo;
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
 * 优惠券各商店优惠列表
 */
public class CouponListActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	/** dots **/
	private ImageView[] dots ;
	/**
	 * Index of the dot currently shown as selected; the selected dot is disabled and all the
	 * others are enabled.
	 */
	private int currentIndex ;
	/** views **/
	private List<View> views;
	private PTRListView productsListView;
	/**
	 * Stores from the most recent successful list response.
	 */
	CouponStoreInfo.CSData[] data;
	CouponStoreAdapter productsAdapter;
	CouponInfo.Data[] ScrollData;
	private ViewPager vp;
	private CouponViewPaperAdapter vpAdapter;
    private ExpandTabView expandTabView;
    private ViewLeft viewLeft;
    private ViewMiddle viewMiddle;
    private ViewRight viewRight;
	private View mFooterView;
	/**
	 * A value of -1 means the filter is not applied, and GetYhqListTask then leaves that key out
	 * of the request.
	 */
	private int sort=-1, district=-1, circle=-1, order=-1;
	/**
	 * mPage is the current page and starts at 1; mPages is derived from the item count in each
	 * list response.
	 */
	private long mPage=1,mPages=0;
	/**
	 * LIMIT is the page size used to turn the item count into mPages.
	 */
	private int LIMIT=20,mVisibleLastIndex=0;
	/**
	 * Tab content views in tab order, so an index found here is also the tab index used by
	 * ExpandTabView.
	 */
	private ArrayList<View> mViewArray = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.products_list);
		initDots();	
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		productsListView=findViewById(R.id.yhqs_list);
        expandTabView = findViewById(R.id.sortstab);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("优惠券");
        rl_left.setVisibility(View.VISIBLE);
        rl_right.setVisibility(View.VISIBLE);
		//获取footerview
		mFooterView=LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		//设置adapter并绑定listview
		productsAdapter = new CouponStoreAdapter(this,new CouponStoreInfo.CSData[0]);
		// The adapter starts with an empty array so the list is bound before any network data
		// arrives.
		productsListView.setAdapter(productsAdapter);
		//数据传递给tab
    	viewLeft = new ViewLeft(this);
    	viewMiddle = new ViewMiddle(this);
        viewRight = new ViewRight(this,1);
        mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);       
		ArrayList<String> mTextArray = new ArrayList<>();
		mTextArray.add("全部分类");
		mTextArray.add("全部区域");
		mTextArray.add("最热门");
		// Labels and views are added in the same order, so tab i shows label i and opens view i.
		expandTabView.setValue(mTextArray, mViewArray);
		// 设置广告位数据
		LayoutInflater mLi = LayoutInflater.from(this);
		views = new ArrayList<>();
		View view1 = mLi.inflate(R.layout.listitem_giftcard, null);
        View view2 = mLi.inflate(R.layout.listitem_giftcard, null);
        View view3 = mLi.inflate(R.layout.listitem_giftcard, null);
        views.add(view1);
		views.add(view2);
		views.add(view3);
		// The banner adapter starts empty and is filled by GetScrollTask.
		vpAdapter = new CouponViewPaperAdapter(views,new CouponInfo.Data[0],this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		// Page changes drive the dot indicator through onPageSelected.
		vp.setOnPageChangeListener(this);
		// 获取广告位数据
		new GetScrollTask().execute();
		//显示ProgressDialog，后台请求刷新页面数据
		showDialog(1);
        // On the first load every filter is still -1, so no filter keys are sent.
        new GetYhqListTask().execute(sort,district,circle,order,1);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		//搜索按钮点击事件响应
		rl_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(CouponListActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
		// 分类标签点击事件响应
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText, expandTabView);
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
		//点击优惠券单个商店列表事件响应
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position,
					long arg3) {
				// The clicked store's id goes to CouponInfoListActivity as the "id" extra.
				CouponStoreInfo.CSData data=(CouponStoreInfo.CSData) adapter.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putInt("id", data.getId());
				Intent intent = new Intent(CouponListActivity.this, CouponInfoListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Takes the first views.size() children of the ll layout as dots, so it needs views to be set
	 * and ll to hold at least that many ImageView children; dot 0 starts selected.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[views.size()];
		//循环取得小点图片  
	    for (int i = 0; i < views.size(); i++) {
	       dots[i] = (ImageView) ll.getChildAt(i);
	       dots[i].setEnabled(true);//都设为未选中状态
	    }

        currentIndex = 0;
		//设置为选中状态
	    dots[currentIndex].setEnabled(false);
	}
	
	/**
	 * 当前选中dot移动，1变2，2变3
	 */
	private void setCurrentDot(int positon) {
	    // Ignores positions outside the banner pages and a repeat of the current position, so the
	    // dot states are left unchanged.
	    if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
	        return;
	    }

	    // Selects the new dot and deselects the old one, then records the new index.
	    dots[positon].setEnabled(false);
	    dots[currentIndex].setEnabled(true);

	    currentIndex = positon;
    }

	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * dot随之移动
	 */
	@Override
	public void onPageSelected(int arg0) {
		// 设置底部小点选中状态  
        setCurrentDot(arg0);
	}

	/**
	 *分类标签选择刷新
	 */
	private void onRefresh(View view, String showText, ExpandTabView expandTabView) {
        // Closes the open dropdown before the filter is applied.
        expandTabView.onPressBack();
        int position = getPositon(view);
        Log.d("position",String.valueOf(position));
        // Retitles the tab only when the label changed; -1 means the view is not one of the tabs.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
        if(position==0){
        	Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
        	// The "全部分类" label clears the category filter; any other label is looked up in the
        	// category tree cached in SharedPreferences.
        	if(!showText.equals("全部分类")){
    			SharedPreferences settings = getSharedPreferences("sorts",MODE_PRIVATE);
    			String result=settings.getString("sorts", "-1");
   	            Gson gson=new GsonBuilder().create();
   	            SortsInfo sortsInfo = gson.fromJson(result, SortsInfo.class);
   	            SortsInfo.Sort[] data = sortsInfo.getData();
        	    // A label matching a top-level category uses the id of that category's first
        	    // child; otherwise child names are compared. The labelled break ends both loops at
        	    // the first match, so only one request is sent. If no name matches, the filter is
        	    // left as it was and nothing is fetched.
        	    loop:
        	    for(int i=0;i<data.length;i++){
        		    if(showText.equals(data[i].getSortName())){
            	        Log.d("hqrhqr",String.valueOf(data[i].getData()[0].getId()));
            	        sort=data[i].getData()[0].getId();
            	        mPage=1;
                        new GetYhqListTask().execute(sort,district,circle,order,1);
            	        break loop;
        		    }
        		    else{
        			    for(int j=0;j<data[i].getData().length;j++){
        			        if(showText.equals(data[i].getData()[j].getChildSort())){
            		            Log.d("hqrhqr",String.valueOf(data[i].getData()[j].getId()));
            		            sort=data[i].getData()[j].getId();
            		            mPage=1;
                                new GetYhqListTask().execute(sort,district,circle,order,1);
            		            break loop;
        			        }
        				}
        			}
	            }
        	}
        	else{
                // Resets to all categories and reloads from page 1.
                sort=-1;
                mPage=1;
                new GetYhqListTask().execute(sort,district,circle,order,1);
        	}
        }
        else if(position==1){
        	Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
        	if(!showText.equals("全部区域")){
        		// A district name sets district and clears circle, while a circle name sets both
        		// its district and its circle id; "全部区域" clears both.
        		SharedPreferences settings = getSharedPreferences("circles",MODE_PRIVATE);
    			String result=settings.getString("circles", "-1");
    			Gson gson=new GsonBuilder().create();
	            CirclesInfo circleInfo = gson.fromJson(result, CirclesInfo.class);
	            CirclesInfo.District[] data = circleInfo.getData();
        	    loop2:
        	    for(int i=0;i<data.length;i++){
        		    if(showText.equals(data[i].getDistrictName())){
        			    Log.d("hqrhqr",String.valueOf(data[i].getDistrictId()));
        		        district=data[i].getDistrictId();
        		        circle=-1;
        		        mPage=1;
                        new GetYhqListTask().execute(sort,district,circle,order,1);
        		        break loop2;
        		    }
        		    else{
        		        for(int j=0;j<data[i].getData().length;j++){
        		            if(showText.equals(data[i].getData()[j].getCircle())){
        		            	Log.d("hqrhqr",String.valueOf(data[i].getData()[j].getId()));
        		            	district=data[i].getDistrictId();
        		            	circle=data[i].getData()[j].getId();
        		                mPage=1;
                                new GetYhqListTask().execute(sort,district,circle,order,1);
        		                break loop2;
        		            }
        		        }
        		    }
        	    }
        	}
        	else{
        		district=-1;
        		circle=-1;
                mPage=1;
                new GetYhqListTask().execute(sort,district,circle,order,1);
        	}
        }
        else if (position == 2) {
        	// order is the label's index plus one, so "价格低到高" at index 2 gives order 3. An
        	// unmatched label leaves order unchanged and sends no request.
        	String[] items={"最热门","新发布","价格低到高","价格高到低","离我最近"};
            loop3:
            for(int i=0;i<items.length;i++){
        	    if(showText.equals(items[i])){
        		    Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
        		    order=i+1;
        		    Log.d("hqrhqr",String.valueOf(i+1));
        		    mPage=1;
                    new GetYhqListTask().execute(sort,district,circle,order,1);
        		    break loop3;
        	    }
            }
        }
    }

	/**
	 * 点击分类标签的索引
	 */
    private int getPositon(View tView) {
        // Compares by identity, so only the exact view instances in mViewArray match.
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

	/**
	 *监听back键，点击时收起而不是直接关闭Activity
	 */
	@Override
	public void onBackPressed() {
		// If the dropdown was open it is only closed; otherwise the activity finishes.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}
    
	//广告位数据异步任务
	class GetScrollTask extends AsyncTask<Object, Void, CouponInfo> {
		@Override
		protected CouponInfo doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<>();
			// The request names the remote method in its "method" key and is posted to the same
			// endpoint as the list request.
			map.put("method", "nnkou.yhq.YhqScroll3");
			return HttpHelper.getInstance().doHttpPost("http://api.coupons.example/android", map, CouponInfo.class);
		}

		@Override
		protected void onPostExecute(CouponInfo result) {
			super.onPostExecute(result);
			if(result != null) {
				// Error code 1000 with data fills the banner. 1000 with no data, or 1003, clears
				// it. Any other code shows a server error, and a null result shows a network
				// error.
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {
						ScrollData = result.getData();
						vpAdapter.setData(ScrollData);
				        vpAdapter.notifyDataSetChanged();
					} 
					else {
						ScrollData = new CouponInfo.Data[0];
						vpAdapter.setData(ScrollData);
						vpAdapter.notifyDataSetChanged();
					}
				}
		        else if (1003 == result.getError()) {
			        ScrollData = new CouponInfo.Data[0];
					vpAdapter.setData(ScrollData);
					vpAdapter.notifyDataSetChanged();
		        }
				else {
					showServerError();
				}
			} else {
				showNetworkError();
			}

		}
	}
	
	//优惠券列表异步任务
	class GetYhqListTask extends AsyncTask<Object, Void, CouponStoreInfo> {
		@Override
		protected CouponStoreInfo doInBackground(Object... params) {
	        Map<String, Object> map = new HashMap<>();
			map.put("method", "nnkou.yhq.storeLists");
			// Whether each filter key is sent depends on the current field value, while the value
			// itself comes from the matching execute argument.
			if(sort!=-1){
				map.put("sort", params[0]);
			}
			if(district!=-1){
				map.put("district", params[1]);
			}
			if(circle!=-1){
				map.put("circle", params[2]);
			}
			if(order!=-1){
				map.put("order", params[3]);
			}
			// Asks for 150 stores per request and sends the position stored on BaseApplication.
			map.put("perPage",150);
			BaseApplication app = (BaseApplication) getApplication();
			map.put("lng", app.lng);
			map.put("lat", app.lat);
			return HttpHelper.getInstance().doHttpPost("http://api.coupons.example/android", map, CouponStoreInfo.class);
		}

		@Override
		protected void onPostExecute(CouponStoreInfo result) {
			super.onPostExecute(result);
			// Removes the progress dialog with id 1 that bindUI shows.
			removeDialog(1);
			// Hides the footer's progress element before the result is handled.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if(result != null) {
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {
						//获取分页和条数
				    	mPages = result.getItemCount()/LIMIT;
				    	if(result.getItemCount()%LIMIT!=0){
				    		mPages = result.getItemCount()/LIMIT+1;
				    	}
				    	// The footer is added only once, and the false argument makes it not
				    	// selectable.
				    	if(productsListView.getFooterViewsCount()==0){
				    		productsListView.addFooterView(mFooterView,null,false);
				    	}
				    	if(mFooterView.getVisibility()==View.GONE){
				    		mFooterView.setVisibility(View.VISIBLE);
				    	}
				    	// On or past the last page, the footer is hidden and removed so no further
				    	// page is offered.
				    	if(mPage >= mPages){
				    		if(mFooterView.getVisibility()==View.VISIBLE){
					    		mFooterView.setVisibility(View.GONE);
					    	}
							productsListView.removeFooterView(mFooterView);
				    	}
						data = result.getData();
				    	//设置数据，通知系统刷新与定位
				    	if (mPage == 1){
				    		productsAdapter.setData(data);
				    		productsAdapter.notifyDataSetChanged();
				    		productsListView.setSelection(0);
				    	}
				    	else if(mPage <= mPages){
				    		int position=productsAdapter.getCount()-1;
				    		productsAdapter.addData(data);
				    		productsAdapter.notifyDataSetChanged();
					    	productsListView.setSelection(position);
				    	}
					}else{
						// A successful response with no stores removes the footer, empties the
						// list and shows the no-data message.
						productsListView.removeFooterView(mFooterView);
						if(mFooterView.getVisibility()==View.VISIBLE){
				    		mFooterView.setVisibility(View.GONE);
				    	}
				    	productsAdapter.setData(new CouponStoreInfo.CSData[0]);
						productsAdapter.notifyDataSetChanged();
						showNoData();
					}
				}
		        else if (1003 == result.getError()) {
					// Error 1003 is treated as an empty result.
					productsListView.removeFooterView(mFooterView);
					productsAdapter.setData(new CouponStoreInfo.CSData[0]);
					productsAdapter.notifyDataSetChanged();
					showNoData();
		        }
				else {
					showServerError();
				}
			} else {
				// Passes 5 to onRefreshComplete, and on a failed later page steps mPage back so a
				// retry asks for the same page.
				productsListView.onRefreshComplete(5);
				showNetworkError();
				if(mPage>1){
					mPage--;
				}
			}
		}
	}
}
