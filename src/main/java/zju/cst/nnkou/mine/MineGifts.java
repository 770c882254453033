/*
 * Lists the user's gift cards with the same layout, adapter, tabs and reply handling as the ticket
 * list, filtered by a paid/unpaid type and a used/unused status. Each click sets the type and
 * status fields and starts a GetGiftCardListTask that posts uid, type and status with no page
 * argument. onPostExecute fills the adapter from the reply or shows the empty, server-error or
 * network-error state. A dialog with id 1 is opened before each request and removed when its
 * result arrives.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class MineGifts extends BaseActivity {

	private PTRListView list;
	private View mFooterView;
	private TextView mNodata;
	private MineEticketsAdapter gift_adapter;
	
	private Etickets.Data[] data;
	/**
	 * Starts at 1 and no code here raises it, so every reply is handled as page 1 and replaces the
	 * rows.
	 */
	private long mPage = 1;
	private long mPages = 0;
	private int uid;
	private int LIMIT = 20;
	private int type = 1;// 0代表为支付；1代表已支付
	private int status = 0;//已使用/未使用 电子票状态： 0：未使用，1：已使用
	private RelativeLayout have_payed;//已支付
	private RelativeLayout not_pay;//待支付
	private Button used;
	private Button unuse;
	private LinearLayout choose;
	private LinearLayout radio_background;

	/**
	 * bindUI and bindListener use these fields without null checks, so this must run before them.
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
		title.setText("我的礼品卡");
		used.setTextColor(this.getResources().getColor(R.color.black));
		unuse.setTextColor(this.getResources().getColor(R.color.green));
		choose.setVisibility(View.VISIBLE);
		radio_background.setBackgroundResource(R.drawable.radiobnt1);
		uid = getShareData().getUid();
		// Reuses the ticket adapter and its Data rows for gift cards, starting empty until the
		// first reply.
		gift_adapter = new MineEticketsAdapter(this,new Etickets.Data[0]); 
		list.setAdapter(gift_adapter);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		showDialog(1);
		// Three positional arguments, uid, type and status, read as params[0] to params[2] in
		// doInBackground.
		new GetGiftCardListTask().execute(uid,type,status);
	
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
				new GetGiftCardListTask().execute(uid,type,status);
			}
		});
		
		not_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only the paid tab shows the used/unused chooser; status keeps its value and is
				// still sent.
				choose.setVisibility(View.GONE);
				radio_background.setBackgroundResource(R.drawable.radiobnt2);
				type = 0;
				showDialog(1);
				new GetGiftCardListTask().execute(uid,type,status);
			}
		});
		
		unuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				used.setTextColor(getResources().getColor(R.color.black));
				unuse.setTextColor(getResources().getColor(R.color.green));
				status = 0;
				showDialog(1);
				new GetGiftCardListTask().execute(uid,type,status);
			}
		});
		
		used.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the pressed button green and the other black, the reverse of the unused
				// default that bindUI sets.
				used.setTextColor(getResources().getColor(R.color.green));
				unuse.setTextColor(getResources().getColor(R.color.black));
				status = 1;
				showDialog(1);
				new GetGiftCardListTask().execute(uid,type,status);
			}
		});
		
	}
	
	public void freash(){
		showDialog(1);
		new GetGiftCardListTask().execute(uid,type,status);
	}
	
	/**
	 * Any return from another activity reloads the list, whatever the request or result code.
	 */
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		freash();
	}


	class GetGiftCardListTask extends AsyncTask<Object,Void,Etickets> {

		@Override
		protected Etickets doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.myPrizeCard");
			map.put("uid", params[0]);
			map.put("type", params[1]);
			map.put("status", params[2]);
			// The reply is parsed into the same Etickets type as tickets; null means no reply and
			// is handled as a network error.
			return HttpHelper.getInstance().doHttpPost("http://mapi.shop.example/android",map, Etickets.class);
		}
		
		protected void onPostExecute(Etickets result) {
			super.onPostExecute(result);
			removeDialog(1);
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			
			if (result != null) {
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {
						mNodata.setVisibility(View.GONE);
						// Same round-up as the ticket list: 45 items give mPages 3, 20 items give
						// exactly 1.
						mPages = result.getItemCount() / LIMIT;
						if(result.getItemCount() % LIMIT != 0)
							mPages = result.getItemCount() / LIMIT + 1;
						if (list.getFooterViewsCount() == 0) {
						   list.addFooterView(mFooterView, null, false);
					    }
						if(mFooterView.getVisibility() == View.GONE){
							mFooterView.setVisibility(View.VISIBLE);
						}
						// With mPage at 1, the footer is hidden and removed whenever the item
						// count is 20 or less.
						if (mPage >= mPages){
							if(mFooterView.getVisibility() == View.VISIBLE){
								mFooterView.setVisibility(View.GONE);
							}
							list.removeFooterView(mFooterView);
						}	
						gift_adapter.setType(type);
						gift_adapter.setStatus(status);
						gift_adapter.setUid(uid);
						data = result.getData();
						if (mPage == 1) {
							gift_adapter.setData(data);
							gift_adapter.notifyDataSetChanged();
							list.setSelection(0);
						} else if (mPage <= mPages) {
							int index = gift_adapter.getCount() - 1;
							gift_adapter.addData(data);
							gift_adapter.notifyDataSetChanged();
							list.setSelection(index);
						} 
					} else{
						list.removeFooterView(mFooterView);
						if(mFooterView.getVisibility() == View.VISIBLE){
							mFooterView.setVisibility(View.GONE);
						}
						// Unlike the ticket list, an empty reply here always clears the rows.
						gift_adapter.setData(new Etickets.Data[0]);
						gift_adapter.notifyDataSetChanged();
						showNoData();
						if (mPage == 1) {
							mNodata.setVisibility(View.VISIBLE);
						}
					}
				} else if(1003 == result.getError()){
					list.removeFooterView(mFooterView);
					gift_adapter.setData(new Etickets.Data[0]);
					gift_adapter.notifyDataSetChanged();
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
				if (mPage > 1) {
					mPage--;
				}
			}
		}
	}
	
}
