/*
 * Screen listing all brands. bindUI attaches an empty adapter and starts GetBrandsTask, which
 * posts only the allbrands method, shows the loading dialog meanwhile and fills the adapter on
 * success. A tap passes the brand's id and store title as the "id" and "title" extras to
 * BrandProductActivity.
 */
package zju.cst.nnkou.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.AllBrandsAdapter;
import zju.cst.nnkou.bean.Brand;
import zju.cst.nnkou.bean.Brands;
import zju.cst.nnkou.http.HttpAPI;
import zju.cst.nnkou.http.HttpHelper;

/**
 * All brands, loaded from the server. Tapping a brand opens its products.
 */
public class BrandListsActivity extends BaseActivity {

	ListView listView;
	AllBrandsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_brand_lists);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (ListView) findViewById(R.id.brand_list);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("全部品牌");
		rl_left.setVisibility(View.VISIBLE);
		// The adapter starts with an empty array so the list is attached before the reply arrives;
		// onPostExecute later replaces its data.
		adapter = new AllBrandsAdapter(this, new Brand[0]);
		listView.setAdapter(adapter);
		new GetBrandsTask().execute();
	}

	@Override
	public void bindListener() {
		super.bindListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the item from the adapter, which holds Brand objects.
				Brand brand = (Brand) parent.getItemAtPosition(position);
				Intent intent = new Intent(BrandListsActivity.this, BrandProductActivity.class);
				intent.putExtra("id", brand.getBrandId());
				intent.putExtra("title", brand.getStoreTitle());
				startActivity(intent);
			}
		});
	}

	class GetBrandsTask extends AsyncTask<Void, Void, Brands> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected Brands doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", HttpAPI.ALLBRANDS_METHOD);
			return HttpHelper.getInstance().doHttpPost(HttpAPI.HTTP_APIV2, map, Brands.class);
		}

		@Override
		protected void onPostExecute(Brands result) {
			removeDialog(1);
			// A null result means the request or parsing failed; 1000 fills the list, 1003 shows
			// the no-data message, and any other code shows the server-error message.
			if (result == null) {
				showNetworkError();
			} else if (result.getError() == 1000) {
				adapter.setData(result.getData());
				adapter.notifyDataSetChanged();
			} else if (result.getError() == 1003) {
				showNoData();
			} else {
				showServerError();
			}
		}
	}
}
