/*
 * Lists the comments for an item whose id and type come from the intent extras. GetCommentListTask
 * loads them when the activity starts and again on each pull-to-refresh. Results go into the datas
 * list the CommentAdapter was built with, so the task clears and refills that list and calls
 * notifyDataSetChanged instead of creating a new adapter. The right title-bar button opens
 * CommentActivity with the same id and type, or sends the user to login when no user data is
 * stored.
 */
package zju.cst.nnkou.coupon;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.CommentAdapter;
import zju.cst.nnkou.bean.CommentList;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.widget.PTRListView;

public class CommentListActivity extends BaseActivity {
	private Dialog mDialog;
	private TextView mNodata;
	private PTRListView list;
	private CommentAdapter adapter;
	/**
	 * This exact instance is handed to the adapter; assigning a new list to the field would cut it
	 * off from what the adapter displays.
	 */
	private ArrayList<CommentList.Data> datas;
	private int mId;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_commentlist);
		list = (PTRListView) findViewById(R.id.main_activities_list);
		datas = new ArrayList<CommentList.Data>();
		adapter = new CommentAdapter(this, datas);
		list.setAdapter(adapter);
		Bundle bundle = getIntent().getExtras();
		// The first load runs only when extras exist; otherwise the list stays empty until a
		// refresh, which then sends mId and type as 0.
		if (bundle != null) {
			this.mId = bundle.getInt("id");
			this.type = bundle.getInt("type");
			// Only the first load shows dialog 1; refreshes rely on the list's own refresh header.
			showDialog(1);
			new GetCommentListTask().execute(mId, type);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		list.setonRefreshListener(new PTRListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reuses the same mId and type, so a refresh reloads the same item's comments.
				new GetCommentListTask().execute(mId, type);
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
		title.setText("查看评论");
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		img_right.setText("发布");
		// Removes the background so the right button shows only its text.
		img_right.setBackgroundDrawable(null);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		this.rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getShareData() == null) {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
					return;
				}
				Intent intent = new Intent(CommentListActivity.this,
						CommentActivity.class);
				Bundle bundle = new Bundle();
				// Uses the same keys that CommentActivity.onCreate reads back.
				bundle.putInt("id", mId);
				bundle.putInt("type", type);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
 Handler handler = new Handler();
 
 Runnable run = new Runnable() {
	
	@Override
	public void run() {
		logout = false;
	}
}; 
 boolean logout ;
	 
	class GetCommentListTask extends AsyncTask<Object, Void, CommentList> {
		@Override
		protected CommentList doInBackground(Object... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("method", "nnkou.yhq.getComment");
			data.put("id", params[0]);
			data.put("type", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://api.coupons.example/android",
					data, CommentList.class);
		}

		@Override
		protected void onPostExecute(final CommentList result) {
			super.onPostExecute(result);
			removeDialog(1);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			System.out.println(result);
			if (result != null) {
				// Runs before the error code is checked, so the refresh header closes for any
				// server answer.
				list.onRefreshComplete(6);
				if (1000 == result.getError()) {
					// On code 1000 with a null or empty array, the earlier comments and the
					// no-data view are left as they were.
					if (result.getData() != null
							&& result.getData().length > 0) {
						mNodata.setVisibility(View.GONE);
						CommentList.Data[] data = result.getData();
						// Clearing first makes a refresh replace the entries instead of
						// duplicating them.
						datas.clear();
						for (int i = 0; i < data.length; i++) {
							datas.add(data[i]);

						}
						// Needed because the adapter reads datas by reference and does not see
						// changes to it on its own.
						adapter.notifyDataSetChanged();
					}

				} else if (1003 == result.getError()) {
					// 到结尾或无数据
					mNodata.setVisibility(View.VISIBLE);
				} else {
					// 服务器发生错误
					showServerError();
				}
			} else {
				// 网络问题
				list.onRefreshComplete(5);
				// On network failure the items already shown are kept.
				showNetworkError();
			}
		}
	}
}
