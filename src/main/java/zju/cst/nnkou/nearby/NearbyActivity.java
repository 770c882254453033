/*
 * Shows a pull-to-refresh list of nearby deals for the location stored on the application object,
 * narrowed by three drop-down tabs for category, product type and ordering. bindUI builds the tabs
 * and starts the first request, and bindListener sends each tab pick to onRefresh. onRefresh turns
 * the picked label into the shared producttype, sort and order fields, resets mPage to 1 and
 * starts a GetNearbyListTask. That task posts the filters and mPage, then replaces or appends
 * adapter rows and shows or drops the footer. Tapping a row opens a detail screen chosen by the
 * item's product type.
 */
package zju.cst.nnkou.nearby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.NearByAdapter;
import zju.cst.nnkou.bean.NearByInfo;
import zju.cst.nnkou.bean.SortsInfo;
import zju.cst.nnkou.coupon.CouponInfoListActivity;
import zju.cst.nnkou.coupon.JFTDetailActivity;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewLeft;
import zju.cst.nnkou.view.ViewMiddleSingle;
import zju.cst.nnkou.view.ViewRight;
import zju.cst.nnkou.widget.PTRListView;

public class NearbyActivity extends BaseActivity {

	private  PTRListView productsListView;
	NearByAdapter productsAdapter;
	private  ExpandTabView expandTabView;
	private  ViewLeft viewLeft;
	private  ViewMiddleSingle viewMiddleSingle;
	private ViewRight viewRight;
	public TextView district;
	private double lat;
	private double lng;
	private RelativeLayout local;
	/**
	 * Holds the rows from the most recent successful response, not the whole accumulated list that
	 * the adapter shows.
	 */
	NearByInfo.Data[] data;
	/**
	 * Filters for the request; -1 means unset, and the task then leaves the key out of the POST
	 * body.
	 */
	private int producttype=-1;
	private int sort=-1;
	private int order=-1;
	private boolean logout=false;
	private View mFooterView;
	/**
	 * 1-based page sent with each request; every filter change resets it to 1, and a network
	 * failure steps it back by one when it is above 1.
	 */
	private long mPage = 1;
	/**
	 * Total page count from the last successful response, used to decide whether the footer stays.
	 */
	private long mPages = 0;
	private int LIMIT = 20;
	private int mVisibleLastIndex = 0; // 最后的可视项索引
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.allproduct_list);
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplication();
		district.setText(app.district);
	}



	@Override
	public void populateUI() {
		super.populateUI();
		productsListView = (PTRListView) findViewById(R.id.yhqs_list);
		expandTabView = (ExpandTabView) findViewById(R.id.sortstab);
		district = (TextView) findViewById(R.id.cur_loc);
		local = (RelativeLayout) findViewById(R.id.localItem);
		local.setVisibility(View.VISIBLE);
	}
	/**
	 * Tab content views in tab order; getPositon uses the index here to tell onRefresh which tab
	 * fired.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("附近优惠");
		rl_right.setVisibility(View.VISIBLE);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		productsAdapter = new NearByAdapter(this, new NearByInfo.Data[]{});
		productsListView.setAdapter(productsAdapter);
		viewLeft = new ViewLeft(NearbyActivity.this);
        viewMiddleSingle = new ViewMiddleSingle(NearbyActivity.this);
        viewRight = new ViewRight(NearbyActivity.this,1);

        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddleSingle);
        mViewArray.add(viewRight);

        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("全部分类");
        mTextArray.add("全部产品");
        mTextArray.add("最热门");

        // The label list and view list are paired by index, so the three labels must stay in the
        // same order as the three views.
        expandTabView.setValue(mTextArray, mViewArray);
        
        BaseApplication app = (BaseApplication) getApplication();
        lng = app.lng; 
        lat =app.lat;
        Log.d("dbgtag","lng:"+String.valueOf(lng)+" lat:"+String.valueOf(lat));
        showDialog(1);
		// Filters are still -1 here, so the first request carries only coordinates and page; the
		// last argument is not read by the task, which takes the page from mPage.
		new GetNearbyListTask().execute(lng,lat,producttype,sort,order,1);
	}


	@Override
	public void bindListener() {
		super.bindListener();
		rl_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(NearbyActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				 onRefresh(viewLeft, showText,expandTabView);
			}
		});
        viewMiddleSingle.setOnSelectListener(new ViewMiddleSingle.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                 onRefresh(viewMiddleSingle, showText,expandTabView);
            }
        });
        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				 onRefresh(viewRight, showText,expandTabView);
			}
		});
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position,
					long arg3) {
				// Routes by product type: 1, 2 and 3 open the gift-card detail with id and title,
				// 0 opens the coupon list with id only, 4 opens the JFT detail, and any other type
				// does nothing.
				NearByInfo.Data data=(NearByInfo.Data)adapter.getItemAtPosition(position);
				if(data.getProductType()==1||data.getProductType()==2||data.getProductType()==3){
					Bundle bundle=new Bundle();
					bundle.putInt("id", data.getId());
					bundle.putString("title", data.getTitle());
					Intent intent=new Intent(NearbyActivity.this,GiftCardDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					}
				else if(data.getProductType()==0){
					Bundle bundle=new Bundle();
					bundle.putInt("id", data.getId());
					Intent intent=new Intent(NearbyActivity.this,CouponInfoListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if(data.getProductType()==4){
					Bundle bundle=new Bundle();
					bundle.putInt("id",data.getId());
					Intent intent=new Intent(NearbyActivity.this,JFTDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}
	/**
	 * Closes the open tab, updates that tab's title if the label changed, and then re-queries with
	 * the one filter that the tab controls.
	 */
	private void onRefresh(View view, String showText,ExpandTabView expandTabView) {
		expandTabView.onPressBack();
        int position = getPositon(view);
        // getPositon returns -1 for an unknown view, which skips the title update and every branch
        // below.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
        	expandTabView.setTitle(showText, position);
        }
        if(position==0){
        	Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
        	if(!showText.equals("全部分类")){
        		SharedPreferences mSharedPreferences = getSharedPreferences("sorts",Context.MODE_PRIVATE);
    			// Reads the category tree cached as JSON under the key "sorts"; the -1 default is
    			// what Gson parses when nothing is stored.
    			String result = mSharedPreferences.getString("sorts", "-1");
    			GsonBuilder gsonb = new GsonBuilder(); 
    			Gson gson = gsonb.create();
    			SortsInfo info = gson.fromJson(result, SortsInfo.class);
				SortsInfo.Sort[] data=info.getData();
				for(int i=0;i<data.length;i++){
					// A top-level category name picks the id of its first child; otherwise its
					// children's names are compared against the label.
					if(showText.equals(data[i].getSortName())){
						Log.d("dbgtag", String.valueOf(data[i].getData()[0].getId()));
						sort=data[i].getData()[0].getId();
						mPage = 1;
						new GetNearbyListTask().execute(lng,lat,producttype,sort,order,1);
						break;
					}else{
						for(int j=0;j<data[i].getData().length;j++){
							if(showText.equals(data[i].getData()[j].getChildSort())){
								Log.d("dbgtag", String.valueOf(data[i].getData()[j].getId()));
								sort=data[i].getData()[j].getId();
								mPage = 1;
								new GetNearbyListTask().execute(lng,lat,producttype,sort,order,1);
								break;
							}
						}
					}
				}
        	}else{
        		// The tab's default label clears the category filter.
        		sort=-1;
				mPage = 1;
				new GetNearbyListTask().execute(lng,lat,producttype,sort,order,1);
        	}
			
        }else if(position==1){
        	Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
        	// The index of the label is sent as producttype, so the third entry gives 2; the last
        	// entry ("all products") clears the filter to -1 instead.
        	String[] typelist={"优惠券","电子票","礼品卡","本地配送","积分通","全部产品"};
        	for(int i=0;i<typelist.length;i++){
        		if(showText.equals(typelist[i])){
        			if(showText.equals("全部产品")){
        				producttype=-1;
        			}else{
        				producttype=i;
        			}
        			Log.d("dbgtag", String.valueOf(i+1));
        			mPage = 1;
        			new GetNearbyListTask().execute(lng,lat,producttype,sort,order,1);
        			break;
        		}
        	}
			
        }else if(position==2){
        	// The order is sent 1-based, so the first entry gives 1 and the last gives 5; a label
        	// not in this list changes nothing and sends no request.
        	String[] orderlist={"最热门","新发布","价格低到高","价格高到低","离我最近"};
        	for(int i=0;i<orderlist.length;i++){
        		if(showText.equals(orderlist[i])){
        			Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
        			order=i+1;
        			Log.d("dbgtag", String.valueOf(i+1));
        			mPage = 1;
        			new GetNearbyListTask().execute(lng,lat,producttype,sort,order,1);
        			break;
        		}
        	}
		}
    }
	/**
	 * Compares by reference, so only the exact view instances in mViewArray match.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is consumed by the tab bar first; only when onPressBack returns false does
		// the press count toward exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK&& !expandTabView.onPressBack()) {
            if (logout) {
            	finish();
            } else {
            	logout = true;
        		showMessage("再按一次返回键退出程序");
        		// A second back press within 2000 ms finishes the activity, and after that the
        		// flag resets through run. This method returns true for every key, so no key
        		// reaches the default handling.
        		Handler handler = new Handler();
        		handler.postDelayed(run, 2000);
            }
        }
		return true;
	}
	 Runnable run = new Runnable() {  
	        public void run() {  
	        	logout = false;  
	        }  
	    };  
	/**
	 * 异步请求数据
	 */
	class GetNearbyListTask extends AsyncTask<Object, Void, NearByInfo> {
		@Override
		protected NearByInfo doInBackground(Object... params) {
			// Query parameters for the POST; lng, lat and page are always sent, and the filter
			// keys only when they are set.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method","nnkou.near.storeLists");
			map.put("lng", params[0]);
			map.put("lat",params[1]);
			if(producttype!=-1){
				map.put("producttype",params[2]);
			}
			if(sort!=-1){
				map.put("sort", params[3]);
			}
			if(order!=-1){
				map.put("order", params[4]);
			}
			// The page comes from the field at run time, not from the execute arguments.
			map.put("page",mPage);
			return HttpHelper.getInstance().doHttpPost("http://mapi.example/android", map, NearByInfo.class);
		}

		@Override
		protected void onPostExecute(NearByInfo result) {
			super.onPostExecute(result);
			// Always drops the loading dialog that bindUI opened, whether or not the request
			// succeeded.
			removeDialog(1);
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (null != result) {
				productsListView.onRefreshComplete(6);
				if (1000 == result.getError()) {
					if (null != result.getData() && result.getData().length > 0) {
						// Rounds up, so an item count of 45 with LIMIT 20 gives 45/20 = 2, the
						// remainder 5 is not 0, and mPages becomes 3.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = result.getItemCount() / LIMIT + 1;
						}
						if (productsListView.getFooterViewsCount() == 0) {
							productsListView.addFooterView(mFooterView, null, false);
						}
						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}
						// On the last page or beyond, the footer is hidden and removed so no
						// further page is offered.
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							productsListView.removeFooterView(mFooterView);
						}
						data = result.getData();
						// Page 1 replaces the rows and scrolls to the top; a later page appends
						// and keeps the view at the last row it had before.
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
					}else{
						productsListView.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						productsAdapter.setData(new NearByInfo.Data[]{});
						productsAdapter.notifyDataSetChanged();
					}
				} else if(1003 == result.getError()) {
					productsListView.removeFooterView(mFooterView);
					productsAdapter.setData(new NearByInfo.Data[]{});
					productsAdapter.notifyDataSetChanged();
					return;
				} else {
					showServerError();
				}
			} else {
				productsListView.onRefreshComplete(5);
				showNetworkError();
				// Steps the page back so that retrying the same load asks for the page that
				// failed.
				if (mPage > 1) {
					--mPage;
				}
			}
		}
	}
}
