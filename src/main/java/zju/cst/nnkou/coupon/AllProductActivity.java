/*
 * Shows the products for the id passed in the launching intent, and opens a detail screen for the
 * tapped row. bindUI reads the "id" extra and starts GetListTask. The task posts that id as
 * storeId and fills the shared adapter on the main thread. The click listener routes each row by
 * its product type to one of three detail activities.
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
import zju.cst.nnkou.adapter.AllProductListAdapter;
import zju.cst.nnkou.bean.AllProductList;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class AllProductActivity extends BaseActivity{
	ListView listView;
	AllProductListAdapter adapter;
	private View footView;
	int mId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.couponlist);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (ListView) findViewById(R.id.coupon_list);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("产品列表");
		rl_left.setVisibility(View.VISIBLE);
		footView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		// Added with isSelectable false, so the footer row takes no clicks; it is hidden at once,
		// and nothing in this class shows it again.
		listView.addFooterView(footView, null, false);
		footView.setVisibility(View.GONE);
		
		// Starts with an empty array so the list is bound before the load finishes; GetListTask
		// adds rows to this same adapter later.
		adapter = new AllProductListAdapter(this, new AllProductList.Data[0]);
		listView.setAdapter(adapter);
		
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, mId stays 0 and no request is made, so the list stays empty.
		if (bundle != null) {
			mId = bundle.getInt("id");
			new GetListTask().execute(mId);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long arg3) {
				AllProductList.Data info = (AllProductList.Data) parent.getItemAtPosition(position);
                // Types 1, 2 and 3 share the gift card screen, and only type 3 adds the extra
                // type=1; type 0 opens the coupon screen, type 4 opens JFTDetailActivity, and any
                // other type does nothing.
                if (info.getProductType() == 1 || info.getProductType() == 2 || info.getProductType() == 3) {
                	Bundle bundle = new Bundle();
                	bundle.putInt("id", info.getId());
                	if (info.getProductType() == 3) {
                		bundle.putInt("type", 1);
                	}
                	bundle.putString("title", info.getTitle());
                	Intent intent = new Intent(AllProductActivity.this,GiftCardDetailActivity.class);
                	intent.putExtras(bundle);
					startActivity(intent);
				} else if (info.getProductType() == 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", info.getId());
					Intent intent = new Intent(AllProductActivity.this,
							CouponDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (info.getProductType() == 4) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", info.getId());
					Intent intent = new Intent(AllProductActivity.this,
							JFTDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	class GetListTask extends AsyncTask<Object, Void, AllProductList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		protected AllProductList doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.home.allProductList");
			// params[0] is the mId passed from bindUI, sent under the key storeId.
			map.put("storeId", params[0]);
			return HttpHelper.getInstance().doHttpPost(
					"http://mapi.coupon-service.example/android", map, AllProductList.class);
		}

		protected void onPostExecute(AllProductList result) {
			removeDialog(1);
			// Code 1000 appends the rows to whatever the adapter already holds and 1003 clears it;
			// any other code leaves the list unchanged, and a null result counts as a network
			// failure.
			if (result != null) {
				if (result.getError() == 1000) {
					adapter.addData(result.getData());
					adapter.notifyDataSetChanged();
					
				} else if (1003 == result.getError()) {
					adapter.setData(new AllProductList.Data[0]);
					adapter.notifyDataSetChanged();
				}
			} else {
				showNetworkError();
			}
		}
	}

}
