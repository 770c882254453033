/*
 * Shows the user's electronic tickets in a pull-to-refresh list, filtered by a paid/unpaid type
 * and, for paid tickets, a used/unused status. Each tab or button click rewrites the type and
 * status fields, resets mPage to 1 and starts a GetEticketsListTask. Scrolling to the footer
 * raises mPage and fetches the next page of up to LIMIT rows. The task posts the fields off the UI
 * thread, and its onPostExecute reads the shared mPage to decide whether to replace or append rows
 * and whether the loading footer stays. A dialog with id 1 is opened before each request and
 * removed when its result arrives.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MineEticketsAdapter;
import zju.cst.nnkou.bean.Etickets;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

/**
 * 我的electicket页面
 */
public class MineEtickets extends BaseActivity{

	private PTRListView list;
	private View mFooterView;
	private TextView mNodata;
	private MineEticketsAdapter eticket_adapter;
	
	private Etickets.Data[] data;
	/**
	 * One-based page, reset to 1 by every filter change and refresh, raised by the scroll listener
	 * and lowered again when a later page fails to load.
	 */
	private long mPage = 1;
	private long mPages = 0;
	private int uid;
	private int LIMIT = 20;
	private int mVisibleLastIndex = 0;
	private int type = 1;// 0代表为支付；1代表已支付
	private int status = 0;//已使用/未使用 电子票状态： 0：未使用，1：已使用
	private RelativeLayout have_payed;//已支付
	private RelativeLayout not_pay;//待支付
	private Button used;
	private Button unuse;
	private LinearLayout choose;
	private LinearLayout radio_background;

	/**
	 * bindUI and the listeners use these fields without null checks, so this must run before them.
	 */
	public void populateUI() {
		super.populateUI();
		list = (PTRListView) findViewById(R.id.mine_eticket_list);
		have_payed = (RelativeLayout) findViewById(R.id.have_paid);
		not_pay = (RelativeLayout) findViewById(R.id.unpaid);
		used = (Button) findViewById(R.id.haveused);
		unuse = (Button) findViewById(R.id.unused);
		choose = (LinearLayout) findViewById(R.id.etickets_chooce);
		radio_background = (LinearLayout) findViewById(R.id.radiobackground);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.mine_eticks);

	}
	
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("我的电子票");
		used.setTextColor(this.getResources().getColor(R.color.black));
		unuse.setTextColor(this.getResources().getColor(R.color.green));
		choose.setVisibility(View.VISIBLE);
		radio_background.setBackgroundResource(R.drawable.radiobnt1);
		uid = getShareData().getUid();
		// Starts with an empty array so the list has an adapter before the first reply arrives.
		eticket_adapter = new MineEticketsAdapter(this,new Etickets.Data[0]); 
		list.setAdapter(eticket_adapter);
		// Inflated without a parent and attached only in onPostExecute, once a page with rows has
		// come back.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		showDialog(1);
		// The arguments are positional: uid, type, status and page, read as params[0] to params[3]
		// in doInBackground.
		new GetEticketsListTask().execute(uid,type,status, mPage);
	
	}

	@Override
	public void bindListener() {
		super.bindListener();
	
		have_payed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				used.setTextColor(getResources().getColor(R.color.black));
				unuse.setTextColor(getResources().getColor(R.color.green));
				choose.setVisibility(View.VISIBLE);
				radio_background.setBackgroundResource(R.drawable.radiobnt1);
				type = 1;
				status = 0;
				showDialog(1);
				// The assignment inside the call both resets the field and passes 1, so
				// onPostExecute takes the replace branch instead of appending.
				new GetEticketsListTask().execute(uid,type,status, mPage = 1);
			}
		});
		
		not_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Status keeps its value and is still sent with the unpaid request, though its
				// chooser row is hidden.
				choose.setVisibility(View.GONE);
				radio_background.setBackgroundResource(R.drawable.radiobnt2);
				type = 0;
				showDialog(1);
				new GetEticketsListTask().execute(uid,type,status, mPage = 1);
			}
		});
		
		unuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				used.setTextColor(getResources().getColor(R.color.black));
				unuse.setTextColor(getResources().getColor(R.color.green));
				status = 0;
				showDialog(1);
				new GetEticketsListTask().execute(uid,type,status, mPage = 1);
			}
		});
		
		used.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				used.setTextColor(getResources().getColor(R.color.green));
				unuse.setTextColor(getResources().getColor(R.color.black));
				status = 1;
				showDialog(1);
				new GetEticketsListTask().execute(uid,type,status, mPage = 1);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = eticket_adapter.getCount() - 1; // 数据集最后一项的索引
				// Example: with 20 rows, itemsLastIndex is 19 and lastIndex is 21, so a next page
				// is asked for only when onScroll last reported 21 as the last visible position.
				int lastIndex = itemsLastIndex + 2;	
				// The footer is hidden and removed once mPage reaches mPages, so this check also
				// stops paging after the last page. Its spinner shows while a page loads, and no
				// second page starts meanwhile.
				if (mVisibleLastIndex == lastIndex && mFooterView.getVisibility() == View.VISIBLE
						&& mFooterView.findViewById(R.id.book_footview_p).getVisibility() != View.VISIBLE) {
					list.findViewById(R.id.book_footview_p).setVisibility(View.VISIBLE);
					// Raised before the request so onPostExecute takes the append branch; on a
					// network failure the task lowers it again so the same page is retried.
					mPage++;
					new GetEticketsListTask().execute(uid,type,status, mPage);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
	}
	
	public void freash(){
		showDialog(1);
		new GetEticketsListTask().execute(uid,type,status,mPage = 1);
	}
	
	/**
	 * Any return from another activity reloads page 1, whatever the request or result code.
	 */
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		freash();
	}


	class GetEticketsListTask extends AsyncTask<Object,Void,Etickets> {

		@Override
		protected Etickets doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.myEticket");
			map.put("uid", params[0]);
			map.put("type", params[1]);
			map.put("status", params[2]);
			map.put("page",params[3]);
			map.put("perPage", LIMIT);
			return HttpHelper.getInstance().doHttpPost("http://mapi.shop.example/android",map, Etickets.class);
		}
		
		protected void onPostExecute(Etickets result) {
			super.onPostExecute(result);
			removeDialog(1);
			// Hides the footer spinner on every result, success or not, so the scroll check can
			// start another page.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			
			if (result != null) {
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				// Code 1000 leads to row handling, 1003 to the no-data handling, and any other
				// code to the server error message.
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {
						mNodata.setVisibility(View.GONE);
						// Rounds up: 45 items give 45 / 20 = 2 with remainder 5, so mPages becomes
						// 3; 40 items give exactly 2.
						mPages = result.getItemCount() / LIMIT;
						if(result.getItemCount() % LIMIT != 0)
							mPages = result.getItemCount() / LIMIT + 1;
						// The footer is added only once, as a non-selectable row; the count check
						// stops a second copy on later pages.
						if (list.getFooterViewsCount() == 0) {
						   list.addFooterView(mFooterView, null, false);
					    }
						if(mFooterView.getVisibility() == View.GONE){
							mFooterView.setVisibility(View.VISIBLE);
						}
						// On the last page the footer is hidden and removed, which ends scroll
						// paging until a reload adds it back.
						if (mPage >= mPages){
							if(mFooterView.getVisibility() == View.VISIBLE){
								mFooterView.setVisibility(View.GONE);
							}
							list.removeFooterView(mFooterView);
						}	
						// The adapter gets type, status and uid as the fields stand when the reply
						// arrives.
						eticket_adapter.setType(type);
						eticket_adapter.setStatus(status);
						eticket_adapter.setUid(uid);
						data = result.getData();
						if (mPage == 1) {
							eticket_adapter.setData(data);
							eticket_adapter.notifyDataSetChanged();
							list.setSelection(0);
						} else if (mPage <= mPages) {
							// Remembers the old last row so the list stays where the user had
							// scrolled after the new rows are appended.
							int index = eticket_adapter.getCount() - 1;
							eticket_adapter.addData(data);
							eticket_adapter.notifyDataSetChanged();
							list.setSelection(index);
						} 
					} else{
						// An empty first page clears the rows; an empty later page keeps the rows
						// of the pages before it.
						list.removeFooterView(mFooterView);
						if(mFooterView.getVisibility() == View.VISIBLE){
							mFooterView.setVisibility(View.GONE);
						}
						showNoData();
						if (mPage == 1) {
							eticket_adapter.setData(new Etickets.Data[0]);
							eticket_adapter.notifyDataSetChanged();
							mNodata.setVisibility(View.VISIBLE);
						}
					}
				} else if(1003 == result.getError()){
					list.removeFooterView(mFooterView);
					// Unlike the empty-rows branch, this one clears the rows on any page.
					eticket_adapter.setData(new Etickets.Data[0]);
					eticket_adapter.notifyDataSetChanged();
					showNoData();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				}else {
					// Rows already shown stay; the empty-state text appears only on page 1.
					showServerError();
					if(mPage == 1){
						mNodata.setVisibility(View.VISIBLE);
					}
				}
			} else {
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				showNetworkError();
				if(mPage == 1){
					mNodata.setVisibility(View.VISIBLE);
				}
				// Undoes the scroll listener's increment so the next scroll fetches the failed
				// page again; page 1 stays 1.
				if (mPage > 1) {
					mPage--;
				}
			}
		}
	}
	
}
