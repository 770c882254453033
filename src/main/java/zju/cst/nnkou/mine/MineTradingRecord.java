/*
 * Shows the user's trading records, filtered by store, product, type and a date range. bindUI
 * shows a loading dialog and starts two independent tasks. GetStoreAndProductTask fills the store
 * spinner and a per-store product list, and GetRecordsListTask loads the unfiltered records. The
 * spinner listeners set storeId, productId and type, and the date fields are filled from
 * DatePickerDialogs. The check button reruns the records task with the current filters. Spinner
 * position 0 is always an "all" placeholder, so position minus one indexes the parallel store
 * array and productdata list. mPage and mPages decide whether results replace or extend the list
 * and whether the footer stays.
 */
package zju.cst.nnkou.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.TradingRecordAdapter;
import zju.cst.nnkou.bean.MineRecordStore;
import zju.cst.nnkou.bean.RecordsList;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;
import zju.cst.nnkou.widget.PTRListView;

public class MineTradingRecord extends BaseActivity {
	private View mFooterView;
	private PTRListView list;
	private TextView edit_end;
	private TextView edit_start;
	private TextView mNodata;
	private Button commit;
	private int uid;
	private Spinner shoplist,productlist;
	private Dialog mDialog;
	/**
	 * mPages is derived from the item count at 20 per page. mPage starts at 1 and is only lowered
	 * on a network failure.
	 */
	private int mPages = 0,mPage = 1;
	/**
	 * Store spinner labels: a placeholder at index 0, then store names in the same order as store.
	 */
	private ArrayList<String> shopdata;
	/**
	 * Product spinner labels: a placeholder at index 0, then the titles of the selected store's
	 * products.
	 */
	private ArrayList<String> yhq;
	/**
	 * One product array per store, kept parallel to store and filled in the same loop.
	 */
	private ArrayList<MineRecordStore.Data.Product[]> productdata;
	private TradingRecordAdapter adapter;
	/**
	 * The five empty slots are replaced wholesale by the server's array once the store task
	 * succeeds.
	 */
	private MineRecordStore.Data[] store = new MineRecordStore.Data[5];
	/**
	 * The products of the currently selected store; product spinner position minus one indexes
	 * into it.
	 */
	private MineRecordStore.Data.Product[] product;
	private RecordsList.Data[] data;
	/**
	 * Current filter values. A null value is left out of the records request entirely.
	 */
	private String productId, storeId, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.trading_record);

	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		shoplist = (Spinner) findViewById(R.id.shopchose);
		edit_end = (TextView) findViewById(R.id.endtime);
		edit_start = (TextView) findViewById(R.id.starttime);
		productlist = (Spinner) findViewById(R.id.productchose);
		list = (PTRListView) findViewById(R.id.mine_record_list);
		commit = (Button) findViewById(R.id.check);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		uid = getShareData().getUid();
		// An empty adapter is attached first, so the list has an adapter before any records
		// arrive.
		adapter = new TradingRecordAdapter(this, new RecordsList.Data[0]);
		list.setAdapter(adapter);
		title.setText("\u4ea4\u6613\u8bb0\u5f55");
		rl_left.setVisibility(View.VISIBLE);
		// This dialog is dismissed by GetStoreAndProductTask's onPostExecute in every branch.
		mDialog = DialogFactory.creatRequestDialog(this, "\u6b63\u5728\u52a0\u8f7d...");
		mDialog.show();
		shopdata = new ArrayList<String>();
		// This index 0 placeholder is what both spinner listeners subtract one for.
		shopdata.add("\u5168\u90e8\u5206\u5e97");
		yhq = new ArrayList<String>();
		yhq.add("\u5168\u90e8\u4ea7\u54c1");
		productdata = new ArrayList<MineRecordStore.Data.Product[]>();
		mFooterView = LayoutInflater.from(this).inflate( R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		new GetStoreAndProductTask().execute(uid);
		// The first load passes null for every filter, so only uid and perPage are sent.
		new GetRecordsListTask().execute(uid,null, null, null,null,null);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		edit_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(MineTradingRecord.this,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero based, hence the +1. Month index 2 and day 5 give
						// the text year-3-5, without zero padding.
						MineTradingRecord.this.edit_end.setText(new StringBuilder().append(year).append("-")
								.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		edit_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(MineTradingRecord.this,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// Same format as the end date: year-month-day with the month shifted to
						// one based.
						MineTradingRecord.this.edit_start.setText(new StringBuilder().append(year).append("-")
								.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getText().toString() never returns null, so startDate and finishDate are always
				// included, even as empty strings.
				String start = edit_start.getText().toString();
				String end = edit_end.getText().toString();
				new GetRecordsListTask().execute(uid,storeId, productId, start,end,type);
			}
		});
		shoplist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// position 0 is the "all stores" entry
				if (position >= 1) {
					// position - 1 skips the placeholder: selecting position 2 picks store[1] and
					// productdata.get(1).
					storeId = store[position - 1].getStoreId();
					product = productdata.get(position - 1);
					// The product labels are rebuilt from scratch, and a fresh adapter is set, so
					// titles from the previously selected store do not remain.
					yhq.clear();
					yhq.add("\u5168\u90e8\u4ea7\u54c1");
					for(int i=0;i<product.length;i++){
						yhq.add(product[i].getTitle());
						Log.i("wwp", product[i].getTitle());
					}
					ArrayAdapter<String> productadapter = new ArrayAdapter<String>(MineTradingRecord.this, android.R.layout.simple_spinner_item, yhq);
					productadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					productlist.setAdapter(productadapter);
				}else{
					// Choosing the placeholder clears only storeId; productId, type and product
					// keep their earlier values.
					storeId = null;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		productlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if (position >= 1) {
					// The id and type are turned into strings by concatenation, and are sent as
					// such in the request.
					productId = ""+product[position-1].getId();
					type = ""+product[position-1].getType();
				}else{
					productId = null;
					type = null;
				}	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Posts a record query. The params order is uid, storeId, productId, start date, end date,
	 * type; indexes 1 to 5 are added to the map only when non-null.
	 */
	class GetRecordsListTask extends AsyncTask<Object, Void, RecordsList> {
		@Override
		protected RecordsList doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.businessList");
			map.put("uid", params[0]);
			if (params[1] != null) {
			map.put("storeId", params[1]);}
			if (params[2] != null) {
			map.put("productId", params[2]);}
			if (params[3] != null) {
			map.put("startDate", params[3]);}
			if (params[4] != null) {
			map.put("finishDate", params[4]);}
			if (params[5] != null) {
			map.put("type", params[5]);}
			// The page size sent is fixed at 60, while the page count below divides by 20.
			map.put("perPage", 60);
	        return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, RecordsList.class);
		}

		@Override
		protected void onPostExecute(RecordsList result) {
			super.onPostExecute(result);
			removeDialog(1);
			// Hides the loading indicator inside the footer, whatever the outcome.
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (result != null) {
				// Any non-null result ends the pull-to-refresh state as done; only a null result
				// marks it failed.
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if (1000 == result.getError()) {
					if (result.getData() != null&& result.getData().length > 0) {
						mNodata.setVisibility(View.GONE);
						// page count, 20 items per page
						mPages = result.getItemCount()/20;
						// Rounds up. For example, 45 items gives 45/20 = 2 with remainder 5, so
						// mPages becomes 3, while 40 items stays at 2.
						if(result.getItemCount()%20!=0){
							mPages = result.getItemCount()/20+1;
						}
						// The footer is added only if the list has none, so repeated loads do not
						// stack footers.
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(mFooterView, null, false);
						}
						if (mFooterView.getVisibility() == View.GONE)
							mFooterView.setVisibility(View.VISIBLE);
						// last page reached: drop the footer
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE)
								mFooterView.setVisibility(View.GONE);
							list.removeFooterView(mFooterView);
						}
						
						data = result.getData();
						// Page 1 replaces the contents and scrolls to the top. Later pages append,
						// and the selection is kept at the row that was last before appending.
						if (mPage == 1) {
							adapter.setData(data);
							adapter.notifyDataSetChanged();
							list.setSelection(0);
						} else if (mPage <= mPages) {
							int index = adapter.getCount()-1;
							adapter.addData(data);
							adapter.notifyDataSetChanged();
							list.setSelection(index);
						}
					} else {
						// An empty data array is handled like code 1003: the list and footer are
						// cleared and the no-data view appears only on page 1.
						list.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE)
							mFooterView.setVisibility(View.GONE);
						adapter.setData(new RecordsList.Data[0]);
						adapter.notifyDataSetChanged();
						showNoData();
						if (mPage == 1) {
							mNodata.setVisibility(View.VISIBLE);
						}
					}
				} else if (1003 == result.getError()) {
					list.removeFooterView(mFooterView);
					adapter.setData(new RecordsList.Data[0]);
					adapter.notifyDataSetChanged();
					showNoData();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					showServerError();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				}
			} else {
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				showNetworkError();
				if (mPage == 1) {
					mNodata.setVisibility(View.VISIBLE);
				}
				// mPage is stepped back after a failure but never drops below 1.
				if (mPage > 1) {
					mPage = mPage - 1;
				}
			}
		}
	}

	/**
	 * Posts uid with the chain-shop method and uses the reply to fill both spinners.
	 */
	class GetStoreAndProductTask extends
			AsyncTask<Object, Void, MineRecordStore> {
		@Override
		protected MineRecordStore doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.chainShop");
			map.put("uid", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android",
					map, MineRecordStore.class);
		}

		@Override
		protected void onPostExecute(MineRecordStore result) {
			super.onPostExecute(result);
			if (result != null) {
				if (1000 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Store names and product arrays are appended in the same loop, so shopdata
					// index i+1, store[i] and productdata index i refer to the same store.
					store = result.getData();
					for (int i = 0; i < store.length; i++) {
						Log.i("wwp", store.length + "");
						shopdata.add(store[i].getStoreName());
						productdata.add(store[i].getData());
					}
					ArrayAdapter<String> shopadapter = new ArrayAdapter<String>(
							MineTradingRecord.this,
							android.R.layout.simple_spinner_item, shopdata);
					shopadapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					shoplist.setAdapter(shopadapter);
					// Until a store is chosen, the product spinner shows only its placeholder.
					ArrayAdapter<String> productadapter = new ArrayAdapter<String>(
							MineTradingRecord.this,
							android.R.layout.simple_spinner_item, yhq);
					productadapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					productlist.setAdapter(productadapter);
				} else if (1001 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(MineTradingRecord.this, "\u8bf7\u6c42\u6709\u8bef", Toast.LENGTH_LONG)
							.show();
				} else if (1002 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(MineTradingRecord.this, "\u8f93\u5165\u53c2\u6570\u4e0d\u6b63\u786e", Toast.LENGTH_LONG)
							.show();
				} else {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					showServerError();
				}
			} else {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(MineTradingRecord.this, "\u7f51\u7edc\u8d85\u65f6", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
