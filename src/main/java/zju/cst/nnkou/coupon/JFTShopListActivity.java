/*
 * Lists the stores where a points coupon can be used. bindUI reads the coupon id and starts
 * GetShopListTask, which posts that id together with the application's stored longitude and
 * latitude. The returned store array goes to a JFTShopAdapter shown in an expandable list. The
 * adapter starts with an empty array, so the list has valid data before the response arrives. The
 * right-hand title button opens the search screen.
 */
package zju.cst.nnkou.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.JFTShopAdapter;
import zju.cst.nnkou.bean.JFTStore;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.home.SearchActivity;
import zju.cst.nnkou.http.HttpHelper;

public class JFTShopListActivity extends BaseActivity
{
	private int mId;
	private ExpandableListView listView;
	JFTStore.StoreData[] data;
	private JFTShopAdapter shopAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_shoplist);
		
		shopAdapter = new JFTShopAdapter(this, new JFTStore.StoreData[0]);
		listView.setAdapter(shopAdapter);
		// 展开一组时收起其他组
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Whenever a group expands, every other group is collapsed, so at most one store's
				// details stay open.
				for (int i = 0; i < shopAdapter.getGroupCount(); i++) {
					if (groupPosition != i)
						if (listView.isGroupExpanded(groupPosition)){
							listView.collapseGroup(i);
						}
					}
				}
		});
	}

	@Override
	public void populateUI()
	{
		super.populateUI();
		listView = (ExpandableListView) findViewById(R.id.sorts_list);
	}

	@Override
	public void bindUI()
	{
		super.bindUI();
		title.setText("门店列表");
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		//接收传值
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			mId = bundle.getInt("id");
			showDialog(1);
			new GetShopListTask().execute(mId);
		}
	}

	@Override
	public void bindListener()
	{
		super.bindListener();
		rl_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(JFTShopListActivity.this, SearchActivity.class);
				JFTShopListActivity.this.startActivity(intent);
			}
		});
	}

	class GetShopListTask extends AsyncTask<Object, Void, JFTStore>
	{
		@Override
		protected JFTStore doInBackground(Object... params)
		{
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("method", "nnkou.jft.detail");
			values.put("id", params[0]);
			// The location fields are read from BaseApplication on the background thread when the
			// request is built.
			BaseApplication app = (BaseApplication) getApplication();
			values.put("lng", app.lng);
			values.put("lat", app.lat);

			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-site.example/android", values, JFTStore.class);
		}

		@Override
		protected void onPostExecute(JFTStore result)
		{
			super.onPostExecute(result);
			removeDialog(1);
			if (null != result)
			{
				// A null or empty store array and the 1003 no-data code both reset the adapter to
				// an empty array, which clears rows from an earlier load. Other error codes leave
				// the list unchanged and show no message.
				if (1000 == result.getError())
				{
					//一级列表数据更新
					if (null != result.getData() && result.getData().length > 0)
					{
						data = result.getData();
						shopAdapter.setData(data);
						shopAdapter.notifyDataSetChanged();
					}
					else
					{
						shopAdapter.setData(new JFTStore.StoreData[0]);
						shopAdapter.notifyDataSetChanged();
					}
				}
				else if (1003 == result.getError())
				{
					shopAdapter.setData(new JFTStore.StoreData[0]);
					shopAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				showNetworkError();
			}
		}
	}

}
