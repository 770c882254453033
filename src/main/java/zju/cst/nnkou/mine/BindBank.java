/*
 * Lists the bank cards linked to the current user and lets them open one card or add a new one.
 * bindUI installs an empty adapter, adds the add-card footer, shows dialog 1 and starts
 * GetBankListTask with the stored uid. onPostExecute removes that dialog, works out the page
 * count, manages the load-more footer, and either replaces or appends the adapter data. Tapping a
 * row sends the card number, name and image URL to BankDetail under the same keys BankElement
 * reads; tapping the footer opens AddBankCard.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.BindBankAdapter;
import zju.cst.nnkou.bean.BankBean;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

public class BindBank extends BaseActivity {

	private PTRListView list;
	private BindBankAdapter bank_adapter;
	private View mFooterView;
	private TextView mNodata;
	private View addcard;
	private int uid;
	/**
	 * mPage is the page being shown, starting at 1, and mPages is the total computed from the
	 * server's item count with LIMIT items per page.
	 */
	private long mPage = 1;
	private long mPages = 0;
	private int LIMIT = 20;
	private BankBean.Data[] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.bank_bind);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		list = (PTRListView) findViewById(R.id.mine_bank_list);
		addcard = LayoutInflater.from(this).inflate(R.layout.listitem_bind_bank, null);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		uid = getShareData().getUid();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("关联银行卡");
		
		// An empty array gives the list a valid adapter with no rows until the first response
		// arrives.
		bank_adapter = new BindBankAdapter(this, new BankBean.Data[0]);
		list.setAdapter(bank_adapter);
		list.addFooterView(addcard); 
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		
		// Dialog 1 stays up until onPostExecute calls removeDialog(1), whatever the outcome.
		showDialog(1);
		new GetBankListTask().execute(uid);
		
	}
	@Override
	public void bindListener() {
		super.bindListener();
		addcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BindBank.this,AddBankCard.class));
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BankBean.Data d = (BankBean.Data) parent.getItemAtPosition(position);
				String code = d.getCardno();
				String name = d.getCardName();
				Intent intent = new Intent(BindBank.this,BankDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("bank_code", code);
				bundle.putString("bank_name", name);
				bundle.putString("bank_img", d.getImg());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	class GetBankListTask extends AsyncTask<Object, Void,BankBean>{

		@Override
		protected BankBean doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yinshang.GetCardNo");
			// This request sends the user id under the key "userId", not "uid" as the add-card
			// request does.
			map.put("userId", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://mapi.shop.example/android",map, BankBean.class);
		}
		
		@Override
		protected void onPostExecute(BankBean bb) {
			super.onPostExecute(bb);
			removeDialog(1);
			// Hides the progress part of the load-more footer once any response has arrived.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (bb!=null) {
				// Any non-null response ends the pull-to-refresh as done; only a null one marks it
				// failed.
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if(1000 == bb.getError()){
					if(bb.getData()!=null && bb.getData().length>0){
						mNodata.setVisibility(View.GONE);
						// Ceiling division: an item count of 45 with LIMIT 20 gives 45/20 = 2, and
						// the remainder of 5 bumps it to 3, while 40 stays at 2.
						mPages = bb.getItemCount()/LIMIT;
						if (bb.getItemCount()%LIMIT != 0) {
							mPages = bb.getItemCount()/LIMIT +1;
						}
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(mFooterView,null,false);
						}
						if(mFooterView.getVisibility()== View.GONE)
							mFooterView.setVisibility(View.VISIBLE);
						// On the last page there is nothing more to load, so the load-more footer
						// is hidden and detached.
						if (mPage>=mPages) {
							if(mFooterView.getVisibility() == View.VISIBLE)
								mFooterView.setVisibility(View.GONE);
							list.removeFooterView(mFooterView);
						}
						
						data = bb.getData();
						
						// Page 1 replaces all rows and scrolls to the top; a later page appends
						// and keeps the view on the last row that was already shown.
						if (mPage ==1) {
							bank_adapter.setData(data);
							bank_adapter.notifyDataSetChanged();
							list.setSelection(0);
						}else if (mPage<=mPages) {
							// The index is taken before addData, so it points at the last old row,
							// not at a new one.
							int index = bank_adapter.getCount()-1;
							bank_adapter.addData(data);
							bank_adapter.notifyDataSetChanged();
							list.setSelection(index);
						}
						
					}else if(bb.getData() == null || bb.getData().length == 0){
						list.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						bank_adapter.setData(new BankBean.Data[0]);
						bank_adapter.notifyDataSetChanged();
						showNoData();
						if (mPage==1) {
							mNodata.setVisibility(View.VISIBLE);
						}
					}
				}else if(1003 == bb.getError()){
					list.removeFooterView(mFooterView);
					bank_adapter.setData(new BankBean.Data[0]);
					bank_adapter.notifyDataSetChanged();
					showNoData();
					if (mPage==1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				}else{
					showServerError();
					if (mPage==1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				}
			}else {
				// A null response means the network failed, so the page counter steps back when
				// above 1 and the failed page can be requested again.
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				showNetworkError();
				if (mPage==1) {
					mNodata.setVisibility(View.VISIBLE);
				}
				if (mPage>1) {
					mPage--;
				}
			}

		}

	}

}
