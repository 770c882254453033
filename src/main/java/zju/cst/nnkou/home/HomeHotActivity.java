/*
 * Shows a grid of hot entries for the category chosen by the type extra. onCreate attaches an
 * empty HomeHotAdapter, then FindFoodTask posts the type to the API off the main thread and its
 * onPostExecute hands the returned array to the adapter. Tapping an entry forwards its type,
 * parentIndex, id and title to AllProductListActivity.
 */
package zju.cst.nnkou.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.HomeHotAdapter;
import zju.cst.nnkou.bean.FindFood;
import zju.cst.nnkou.bean.HomeHotInfo;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.http.HttpHelper;

public class HomeHotActivity extends BaseActivity {
	HomeHotAdapter adapter;
	GridView homehot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_homehot);
		// The adapter starts empty so the grid can be bound before the request returns. homehot is
		// assigned in populateUI, which must have run by this point.
		adapter = new HomeHotAdapter(this, new HomeHotInfo[] {});
		homehot.setAdapter(adapter);

		homehot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				HomeHotInfo info = (HomeHotInfo) adapterView
						.getItemAtPosition(i);
				Bundle bundle = new Bundle();
				bundle.putInt("type", info.getType());
				bundle.putInt("parentIndex", info.getParentIndex());
				bundle.putInt("id", info.getId());
				bundle.putString("title", info.getTitle());
				Intent intent = new Intent(HomeHotActivity.this,
						AllProductListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		new FindFoodTask().execute();
	}

	@Override
	public void populateUI() {
		super.populateUI();
		homehot=(GridView) findViewById(R.id.hot);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		String[] titles={"吃美食","享玩乐","爱美丽"};
		// Types 1 to 3 map to titles[0] to titles[2]; for example, type 2 gives "享玩乐". A missing
		// extra defaults to 0 here, which gives index -1.
		title.setText(titles[(getIntent().getIntExtra("type", 0)-1)]);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeHotActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	class FindFoodTask extends AsyncTask<Void, Void, FindFood> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog id 1 is shown here and removed at the start of onPostExecute, whatever the
			// result.
			showDialog(1);
		}

		@Override
		protected FindFood doInBackground(Void... params) {
			HashMap<String, Object> datas = new HashMap<String, Object>();
			datas.put("method", "nnkou.home.findFood");
			// A missing extra defaults to 1 here, unlike the 0 default in bindUI.
			datas.put("type", getIntent().getIntExtra("type", 1));
			return HttpHelper
					.getInstance()
					.doHttpPost("http://api.shop.example/android", datas,
							FindFood.class);
		}

		@Override
		protected void onPostExecute(FindFood result) {
			removeDialog(1);
			// A null result means the request itself failed. Otherwise error code 1000 carries
			// data, 1003 means an empty result, and any other code is reported as a bad request.
			if (result == null) {
				showNetworkError();
			} else if (result.getError() == 1000) {
				adapter.setData(result.getData());
				adapter.notifyDataSetChanged();
			} else if (result.getError() == 1003) {
				showMessage("暂无数据");
			} else {
				showMessage("请求有误");
			}
		}
	}
}
