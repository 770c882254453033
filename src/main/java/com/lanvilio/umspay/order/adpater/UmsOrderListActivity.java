/*
 * Shows the user's orders as a vertical list of UmsOrderItemRelayout rows and loads more pages as
 * the user scrolls. onCreate builds one row per entry in the static SaxHandler.orderItemsList and
 * shows tv_order when that list is empty. A touch listener on the scroll view asks for the next
 * page when a swipe ends at the bottom and fewer rows are shown than the server's order count.
 * AsyncGetMoreOrder then calls Update_Status, which appends the rows in SaxHandler.orderMore.
 * Info.index is the shared page counter.
 */
package com.lanvilio.umspay.order.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvilio.umspay.biz.AsyncBoxCheck;
import com.lanvilio.umspay.biz.AsyncGetMoreOrder;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class UmsOrderListActivity extends Activity implements View.OnClickListener,IOrder_Item{
		
	/** 线性布局  主要是为了方便添加 列条目**/
	private LinearLayout llayout;
	private ScrollView   sv_layout;
	private Button esc;
	private TextView tv_order;
	/** 创建 执行	 **/
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		
		
		setContentView(Utils.getResourceId(Utils.packageName,"layout","umspay_orderlist"));
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.index = 0; // the list opens at page "0"
		
		esc = (Button)findViewById(Utils.getResourceId(Utils.packageName, "id", "esc"));
		esc.setOnClickListener(this);
						
		llayout = (LinearLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "list_Layout"));
		tv_order = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_order"));

		// The order list must already hold the first page when this activity starts; it is only
		// read here.
		int count = SaxHandler.orderItemsList.size();
		if(count==0){
			tv_order.setVisibility(View.VISIBLE);
		}else{
			tv_order.setVisibility(View.GONE);
		}
		for (int i = 0; i < count; i++) {
			
			UmsOrderItemRelayout item = new UmsOrderItemRelayout(this);
						
			/** 执行添加条目到线性布局上 **/			  
			llayout.addView(item);
			/** 从每个 OrderItem类中 拿出各项数据 **/
			String merchantName = SaxHandler.orderItemsList.get(i).getMerchantName();
			String merchantOrderAmt = SaxHandler.orderItemsList.get(i).getMerchantOrderAmt();
			String merchantOrderTime = SaxHandler.orderItemsList.get(i).getMerchantOrderTime();
			String merchantOrderId = SaxHandler.orderItemsList.get(i).getMerchantOrderId();
			String merchantOrderDesc = SaxHandler.orderItemsList.get(i).getMerchantOrderDesc();
			String payStatus = SaxHandler.orderItemsList.get(i).getPayStatus();

			// Passing i means only row 0 opens with its details expanded.
			item.add_Data(merchantName, merchantOrderAmt, merchantOrderTime, merchantOrderId, merchantOrderDesc,
					payStatus,i);
			
		}
	
		/** 滚动视图**/
		sv_layout = (ScrollView) findViewById(Utils.getResourceId(Utils.packageName, "id", "sv_layout"));
		// The listener always returns false, so the ScrollView still handles scrolling itself.
		sv_layout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/** 当滑动坐标一直改变时 进行加载数据操作+1 **/
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					
					// Moves are counted between presses, so a tap with no movement never starts a
					// load.
					moveCount++;
					break;
				default:
					break;
				}
				/** 当 抬起手指时  ，当 加载操作大于零的时候 ，也就是手指划滑动了 ，则执行加载请求 并将index重新赋值为零 **/
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(moveCount > 0){
						
						// The counter is reset as soon as a lift is handled, so each gesture
						// starts from zero.
						moveCount = 0;
						/** 当滑到最后一条时执行网络请求 **/
						int listSize = 0;
						if (llayout != null && llayout.getChildCount() > 0) {
							listSize = llayout.getChildCount();
						}
						int orderCount = 0;
						// A missing or empty order count leaves orderCount at 0, so no further
						// page is requested. A non-numeric value throws NumberFormatException.
						if (UmsInfoClass.umsOrderSize.getOrderCount() != null && !UmsInfoClass.umsOrderSize.getOrderCount().equals("")) {
							
							orderCount = Integer.parseInt(UmsInfoClass.umsOrderSize
									.getOrderCount());
						}
						/** 当已加载条目少于订单总数时加载 并改变 index 即翻页索引 **/
						if (listSize < orderCount) {
							// For example, 10 rows shown out of 25 orders passes this test, while
							// 25 of 25 does not.
							ScrollView scrollView = (ScrollView) v;
							View view  = scrollView.getChildAt(0);
							
							// The bottom is reached when the content height fits inside scroll
							// offset plus viewport height. For example, content 2000, viewport 800
							// and scrollY 1200 gives 2000 <= 2000, which loads.
							if(view.getMeasuredHeight() <=scrollView.getScrollY()+scrollView.getHeight()){
								
								// Info.index is the page number. It is advanced before the request
								// and sent as the string pageNum.
								Info.index++;
								Info.pageNum="" + Info.index;
																	
								// The request uses the current login number, so
								// UmsInfoClass.umsLogIn must be set here.
								AsyncGetMoreOrder  asyncGetMoreOrder = new AsyncGetMoreOrder(UmsInfoClass.umsLogIn.getLoginNum(), Info.pageNum);
								// The callback is assigned before execute so the task can reach
								// Update_Status when its page arrives.
								asyncGetMoreOrder.order_Item = UmsOrderListActivity.this;
								asyncGetMoreOrder.execute();

							}
							
						}
					
					}
				}
				
				
				return false;
			}

			
			
		});
		
	}
	
	/**
	 * The field is declared after onCreate, and the anonymous listener reaches it through this
	 * activity instance.
	 */
	int moveCount = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		
	}
	
	@Override
	public void onBackPressed() {
		if(Info.mainActivities.size()>0){
			super.onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// user1 and user4 open another screen and finish this one. user3 runs AsyncBoxCheck with
		// the login number and three empty strings.
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "user1")) {
			Intent intent = new Intent(this,UmsUser.class);
			startActivity(intent);
			finish();
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "user3")) {
			AsyncBoxCheck asyncBoxCheck=new AsyncBoxCheck(UmsInfoClass.umsLogIn.getLoginNum(), "", "", "");
			asyncBoxCheck.execute();
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "user4")) {
			Intent intent = new Intent(this,UmsMore.class);
			startActivity(intent);
			finish();
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
			if(Info.mainActivities.size()>0){
				super.onBackPressed();
			}else{
				super.onBackPressed();
			}
		
		}
	}

	@Override
	public void Update_Status() {
		
		
		// Each entry of the latest extra page becomes a new row below the existing ones. Index 11
		// is passed, not 0, so none of these rows opens expanded.
		for (int i = 0; i < SaxHandler.orderMore.size(); i++) {
			
			UmsOrderItemRelayout item = new UmsOrderItemRelayout(this);
	
			/** 执行添加条目到线性布局上 **/			  
			llayout.addView(item);
			
			/** 从每个 OrderItem类中 拿出各项数据 **/
			String merchantName = SaxHandler.orderMore.get(i).getMerchantName();
			String merchantOrderAmt = SaxHandler.orderMore.get(i).getMerchantOrderAmt();
			String merchantOrderTime = SaxHandler.orderMore.get(i).getMerchantOrderTime();
			String merchantOrderId = SaxHandler.orderMore.get(i).getMerchantOrderId();
			String merchantOrderDesc = SaxHandler.orderMore.get(i).getMerchantOrderDesc();
			String payStatus = SaxHandler.orderMore.get(i).getPayStatus();
			item.add_Data(merchantName, merchantOrderAmt, merchantOrderTime, merchantOrderId, merchantOrderDesc,
					payStatus,11);
			
		}
	}
	
}
