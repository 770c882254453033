/*
 * Lists the available activities from the server and opens the matching screen when one is tapped.
 * The adapter wraps the datas list directly, so GetActivityListTask refills that list in place and
 * calls notifyDataSetChanged instead of handing the adapter a new array. Loading starts in
 * onCreate with dialog 1 shown and is repeated on pull-to-refresh.
 */
package zju.cst.nnkou.acts;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MainActivitiesAdapter;
import zju.cst.nnkou.bean.ActivityList;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

public class ActivitiesActivity extends BaseActivity {

	private PTRListView list;
	private MainActivitiesAdapter adapter;
	private ArrayList<ActivityList.Data> datas;
	private TextView mNodata;
	private Dialog mDialog;

	private RelativeLayout left_relative, right_relative;

	boolean logout;
	Handler handler = new Handler();
	Runnable run = new Runnable() {

		@Override
		public void run() {
			logout = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.main_activities);
		list = (PTRListView) findViewById(R.id.main_activities_list);
		datas = new ArrayList<ActivityList.Data>();
		adapter = new MainActivitiesAdapter(this, datas);
		list.setAdapter(adapter);
		showDialog(1);
		new GetActivityListTask().execute(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Bundle bundle = new Bundle();
				// position - 1 maps the list row to an index in datas, because row 0 is not an
				// item. The template value picks the target screen, and any unmatched template
				// does nothing.
				switch (datas.get(position - 1).getTemplate()) {
				case 2:
					bundle.putString("id", datas.get(position - 1).getId());
					startActivity(Act4YhqActivity.class, bundle);
					break;
				case 3:
					// The free store screen opens with isTab 0 and without the activity id.
					bundle.putInt("isTab", 0);
					startActivity(FreeStoreActivity.class, bundle);
					break;
				case 4:
					bundle.putString("url", datas.get(position - 1).getUrl());
					bundle.putString("id", datas.get(position - 1).getId());
					bundle.putString("timeRemain", datas.get(position - 1).getTimeRemain());
					startActivity(ActsDetailActivity.class, bundle);
					break;
				default:
					break;
				}
			}
		});
		list.setonRefreshListener(new PTRListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetActivityListTask().execute(0);
			}
		});

	}

	@Override
	public void populateUI() {
		super.populateUI();

		mNodata = (TextView) findViewById(R.id.no_data_activities);
	}

	@Override
	public void bindUI() {
		super.bindUI();

		rl_left.setVisibility(View.VISIBLE);
		title.setText("牛牛乐园");
	}

	@Override
	public void bindListener() {
		super.bindListener();
	}

	class GetActivityListTask extends AsyncTask<Object, Void, ActivityList> {

		@Override
		protected ActivityList doInBackground(Object... params) {

			HashMap<String, Object> rawParams = new HashMap<String, Object>();
			// The request carries no paging parameters, so the whole list comes back at once.
			rawParams.put("method", "nnkou.activity.list");
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android",
					rawParams, ActivityList.class);
		}

		@Override
		protected void onPostExecute(ActivityList result) {

			super.onPostExecute(result);
			removeDialog(1);
			if (mDialog != null) {

				mDialog.dismiss();
			}
			System.out.println(result);
			if (result != null) {
				list.onRefreshComplete(6);

				if (1000 == result.getError()) {

					if (result.getData() != null
							&& result.getData().length > 0) {

						ActivityList.Data[] data = result.getData();
						// Cleared before copying so a refresh replaces rows rather than appending;
						// an empty data array leaves the previous rows in place.
						datas.clear();
						for (int i = 0; i < data.length; i++) {
							datas.add(data[i]);

						}
						adapter.notifyDataSetChanged();

					}
				} else if (1003 == result.getError()) {

					// Error 1003 shows the no-data text; nothing in this class hides it again.
					mNodata.setVisibility(View.VISIBLE);
				} else {

					showServerError();

				}
			} else {

				list.onRefreshComplete(5);
				showNetworkError();
			}
		}
	}
}
