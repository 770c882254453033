/*
 * Lists the coupons for an id passed in the launching intent. bindUI installs an empty adapter and
 * starts GetListTask, whose result reaches the adapter on the UI thread, and tapping a row opens
 * CouponDetailActivity with that row's coupon id.
 */
package zju.cst.nnkou.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.CouponInfoListAdapter;
import zju.cst.nnkou.bean.CouponInfoList;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class CouponInfoListActivity extends BaseActivity{
	
	ListView listView;
	CouponInfoListAdapter adapter;
	int mId;
	private View footView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.couponlist);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (ListView)findViewById(R.id.coupon_list);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("优惠券");
		rl_left.setVisibility(View.VISIBLE);
		footView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		// The footer is added before setAdapter and marked non-selectable, so it never reaches the
		// item click handler; it starts hidden.
		listView.addFooterView(footView, null, false);
		footView.setVisibility(View.GONE);
		// Starts with an empty array so the list can render before the request returns.
		adapter = new CouponInfoListAdapter(this, new CouponInfoList.Data[0]);
		listView.setAdapter(adapter);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			mId = bundle.getInt("id");
			new GetListTask().execute(mId);
		}
		
	}

	@Override
	public void bindListener() {
		super.bindListener();		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				Intent intent = new Intent(CouponInfoListActivity.this,CouponDetailActivity.class);
				// Rows are cast to CouponInfoList.Data, so the adapter must hand back items of
				// that type.
				intent.putExtra("id", ((CouponInfoList.Data) parent.getItemAtPosition(position)).getId());
				startActivity(intent);
			}
			
		});
	
	}

	
	class GetListTask extends AsyncTask<Object, Void, CouponInfoList> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected CouponInfoList doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method","nnkou.yhq.list");
			map.put("id", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://mapiv2.coupons.example/android", map, CouponInfoList.class);
		}

		@Override
		protected void onPostExecute(CouponInfoList result) {
			// Dialog 1 from onPreExecute is removed first, on every path.
			removeDialog(1);
			if(result != null) { 
				// On 1000 the returned rows go to the adapter; on 1003 it is given an empty array;
				// other codes leave the list as it was.
				if(result.getError() == 1000) {
					adapter.addData(result.getData());
					adapter.notifyDataSetChanged();
                } else if(1003 == result.getError()){
                	adapter.setData(new CouponInfoList.Data[0]);
					adapter.notifyDataSetChanged();
					//暂无数据显示
				}
			}else {
				showNetworkError();
			}
		}
	}
}
