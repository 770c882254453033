/*
 * Screen listing one brand's products. bindUI sets the title from the "title" extra, attaches an
 * empty adapter and starts GetProductsTask with the "id" extra. The task posts that id with the
 * brandproduct method and fills the list on success. A tap routes by product type to one of three
 * detail screens, always passing the product id as "id".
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
import zju.cst.nnkou.adapter.BrandProductAdapter;
import zju.cst.nnkou.bean.BrandProduct;
import zju.cst.nnkou.bean.BrandProducts;
import zju.cst.nnkou.coupon.CouponDetailActivity;
import zju.cst.nnkou.coupon.JFTDetailActivity;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.http.HttpAPI;
import zju.cst.nnkou.http.HttpHelper;

/**
 * The products of the brand in the "id" extra, titled with the "title" extra. Tapping a product
 * opens the detail screen of its product type.
 */
public class BrandProductActivity extends BaseActivity {

	ListView listView;
	BrandProductAdapter adapter;
	int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_brand_product);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		listView = (ListView) findViewById(R.id.brand_list);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText(getIntent().getStringExtra("title"));
		rl_left.setVisibility(View.VISIBLE);
		adapter = new BrandProductAdapter(this, new BrandProduct[0]);
		listView.setAdapter(adapter);
		// A missing extra gives 0, which is still sent as the brand id.
		mId = getIntent().getIntExtra("id", 0);
		new GetProductsTask().execute(mId);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BrandProduct product = (BrandProduct) parent.getItemAtPosition(position);
				int type = product.getProductType();
				// Types 1 to 3 open the gift card screen, 0 the coupon and 4 the JFT details.
				if (type == 1 || type == 2 || type == 3) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", product.getId());
					// Only type 3 adds "type" with value 1; types 1 and 2 reach the same screen
					// without it.
					if (type == 3) {
						bundle.putInt("type", 1);
					}
					// Only the gift card screen receives the product title.
					bundle.putString("title", product.getProductTitle());
					startActivity(GiftCardDetailActivity.class, bundle);
				} else if (type == 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", product.getId());
					startActivity(CouponDetailActivity.class, bundle);
				} else if (type == 4) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", product.getId());
					startActivity(JFTDetailActivity.class, bundle);
				}
			}
		});
	}

	class GetProductsTask extends AsyncTask<Object, Void, BrandProducts> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected BrandProducts doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", HttpAPI.BRANDPRODUCT_METHOD);
			// The id arrives as the task's first argument, boxed as an Object, and goes into the
			// request unchanged.
			map.put("id", params[0]);
			return HttpHelper.getInstance().doHttpPost(HttpAPI.HTTP_APIV2, map, BrandProducts.class);
		}

		@Override
		protected void onPostExecute(BrandProducts result) {
			removeDialog(1);
			// Same outcome mapping as the brand list: null is a network error, 1000 fills the
			// list, 1003 shows no data, and other codes show a server error.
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
