/*
 * Loads a list of stores for one item from a remote service and shows them as expandable groups.
 * The item id and the request method come from the starting intent's extras; without extras no
 * request is sent and the list stays empty. The device coordinates held by the application object
 * go with the request. A progress dialog stays up until the response is handled.
 */
package zju.cst.nnkou.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.ShopAdapter;
import zju.cst.nnkou.bean.StoreInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;

public class ShopListActivity extends BaseActivity {
	private ExpandableListView listView;
	StoreInfo.StoreData[] data;
	private int mId;

	private ShopAdapter shopAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.useLayout(R.layout.activity_shoplist);

		// listView must already be set by populateUI here, since it receives the adapter.
		shopAdapter = new ShopAdapter(this, new StoreInfo.StoreData[0]);
		listView.setAdapter(shopAdapter);

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// When a group expands, each other group is collapsed as long as the expanded
				// group reports itself expanded, so one group stays open.
				for (int i = 0; i < shopAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						if (listView.isGroupExpanded(groupPosition)) {
							listView.collapseGroup(i);
						}
					}
				}
			}
		});
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (ExpandableListView) findViewById(R.id.sorts_list);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("门店列表");
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		listView.setDivider(this.getResources().getDrawable(R.drawable.line));

		// Both extras come from the caller; getInt gives 0 when no id was put.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mId = b.getInt("id");
			String method = b.getString("method");
			// Dialog id 1 is the one that removeDialog(1) closes when the task finishes, whether
			// the request succeeded or failed.
			this.showDialog(1);
			// Argument order matters: the task reads the method first and the id second.
			new GetShopListTask().execute(method, mId);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		rl_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShopListActivity.this, SearchActivity.class);
				startActivity(i);
			}
		});
	}

	class GetShopListTask extends AsyncTask<Object, Void, StoreInfo> {
		@Override
		protected StoreInfo doInBackground(Object... params) {
			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("method", params[0]);
			postParams.put("id", params[1]);
			// The device's place, for the stores' distances.
			BaseApplication app = (BaseApplication) getApplication();
			postParams.put("lng", app.lng);
			postParams.put("lat", app.lat);
			return HttpHelper.getInstance().doHttpPost(
					"http://mapi.example/android",
					postParams, StoreInfo.class);
		}

		@Override
		protected void onPostExecute(StoreInfo result) {
			super.onPostExecute(result);
			removeDialog(1);
			// Code 1000 with stores fills the list, and code 1000 without stores, or code 1003,
			// empties it. Any other code leaves the list as it was, with no message. A null result
			// shows the network error.
			if (result != null) {
				if (1000 == result.getError()) {
					if (result.getData() != null
							&& result.getData().length > 0) {

						data = result.getData();
						shopAdapter.setData(data);
						shopAdapter.notifyDataSetChanged();
					} else {
						shopAdapter.setData(new StoreInfo.StoreData[0]);
						shopAdapter.notifyDataSetChanged();
					}
				} else if (1003 == result.getError()) {
					shopAdapter.setData(new StoreInfo.StoreData[0]);
					shopAdapter.notifyDataSetChanged();
				}
			} else {
				showNetworkError();
			}
		}
	}
}
