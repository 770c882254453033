/*
 * Shows the details of one free-store activity, identified by the "id" intent extra. onCreate
 * reads the logged-in user's uid, using 0 for a guest, then loads the layout and starts
 * GetFreeStoreDetailTask, which posts "nnkou.nfs.view" with the id and uid. onResume runs the same
 * fetch again. populateUI finds the views and shows a loading dialog. When the response arrives,
 * onPostExecute fills the views from the first Data item, wires the join button, and schedules the
 * runnable that keeps the remaining-time label current until onDestroy removes it.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.acts.FreeStoreWantSayActivity;
import zju.cst.nnkou.bean.Activities;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class FreeStoreDetailActivity extends BaseActivity {
	private TextView title, name, count;
	private TextView isAct, timeRemain, price;
	private ImageView pic, line;
	private WebView content;

	/**
	 * Set only after a response with code 1000. The runnable and the join click handler both read
	 * it, and neither is posted or attached before that point.
	 */
	private Activities.Data data;
	private String id;

	private TextView status, allNum;
	private TextView intro;
	private RelativeLayout status_bg;

	private Dialog mDialog = null;

	private UserInfo mUser;
	private int uid;

	/**
	 * Created with the activity on the UI thread, so the runnable's label update also runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Re-posts itself after each run, so it ticks once a second; removeCallbacks in onDestroy is
	 * the only thing that stops it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			update();
			handler.postDelayed(this, 1000);
		}

		void update() {
			timeRemain.setText(data.getTimeRemain()); // 更新时间
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");

		mUser = getShareData();
		if (mUser != null) {
			uid = mUser.getUid();
		} else {
			uid = 0;// 游客的id为0
		}

		useLayout(R.layout.activities_detail);

		// Parameters are passed as Object so the String id and the autoboxed int uid fit one
		// varargs array; doInBackground reads them by position.
		new GetFreeStoreDetailTask().execute(id, uid);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		pic = (ImageView) findViewById(R.id.activity_detail_img);
		line = (ImageView) findViewById(R.id.activity_detail_line);
		title = (TextView) findViewById(R.id.activity_detail_title);
		name = (TextView) findViewById(R.id.activity_detail_store_name);
		isAct = (TextView) findViewById(R.id.activity_detail_act);
		count = (TextView) findViewById(R.id.activities_detail_count);
		timeRemain = (TextView) findViewById(R.id.activities_detail_time);
		status = (TextView) findViewById(R.id.activities_detail_status);
		price = (TextView) findViewById(R.id.activity_detail_price);
		allNum = (TextView) findViewById(R.id.activity_detail_allnum);
		content = (WebView) findViewById(R.id.activities_detail_content);
		intro = (TextView) findViewById(R.id.activity_detail_intro);

		// The null check keeps repeated populateUI calls from creating a second loading dialog.
		if (mDialog == null) {
			mDialog = DialogFactory.creatRequestDialog(this, "正在加载数据...");
			mDialog.show();
		}
		status_bg = (RelativeLayout) findViewById(R.id.activities_detail_status_bg);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		super.title.setText("免费店");
	}

	@Override
	public void bindListener() {
		super.bindListener();
	}

	@Override
	protected void onDestroy() {
		// Removing the callbacks first stops the one-second tick from writing to views of a
		// destroyed activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the user may have logged in meanwhile
		mUser = getShareData();
		uid = mUser != null ? mUser.getUid() : 0;
		new GetFreeStoreDetailTask().execute(id, uid);
	}

	class GetFreeStoreDetailTask extends AsyncTask<Object, Void, Activities> {

		@Override
		protected Activities doInBackground(Object... params) {
			HashMap<String, Object> paramsArray = new HashMap<String, Object>();
			paramsArray.put("method", "nnkou.nfs.view");
			paramsArray.put("id", params[0]);
			paramsArray.put("uid", params[1]);
			return HttpHelper.getInstance().doHttpPost(
					"http://api.shop.example/android", paramsArray,
					Activities.class);
		}

		@Override
		protected void onPostExecute(Activities result) {
			super.onPostExecute(result);
			removeDialog(1);
			if (result != null) {
				// Code 1000 means success. Only then are these views made visible and filled.
				if (1000 == result.getError()) {

					isAct.setVisibility(View.VISIBLE);
					status.setVisibility(View.VISIBLE);
					intro.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					status_bg.setVisibility(View.VISIBLE);

					// Only the first element of the returned array is used.
					data = result.getData()[0];
					title.setText(data.getTitle());
					name.setText(data.getStoreTitle());
					count.setText(data.getHavenum());
					timeRemain.setText(data.getTimeRemain());

					if ("1".equals(data.getIsAct())) {
						// 已经参加活动
						isAct.setBackgroundResource(R.drawable.have_take_part_in);
					} else {
						// The handler is attached only if the user has not joined yet. It rejects
						// an ended activity, sends a guest (uid 0) to LoginActivity, and otherwise
						// passes lotteryid, title and isPeiSong to FreeStoreWantSayActivity.
						isAct.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// uid is read when the click happens, so a login picked up by
								// onResume takes effect without re-attaching the listener.
								if ("活动已经结束".equals(data.getTimeRemain())) {
									Toast.makeText(FreeStoreDetailActivity.this, "活动已经结束，无法参加", Toast.LENGTH_SHORT).show();
								} else if (uid == 0) {
									showMessage("请先登录!");
									startActivity(LoginActivity.class);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("lotteryid", data.getId());
									bundle.putString("title", data.getTitle());
									bundle.putString("isPeiSong", data.getIsPeiSong());
									System.out.println(data.getIsPeiSong());
									startActivity(FreeStoreWantSayActivity.class, bundle);
								}
							}
						});
					}
					// The default status is "in progress". When the remaining-time text equals the
					// ended marker it becomes "ended, not won", and an isWin of "1" then overrides
					// that to "won".
					status.setText("正在进行中...");
					
					if(data.getTimeRemain().equals("活动已经结束")){
						status.setText("已结束,未中奖");
						
						if(data.getIsWin().equals("1")){
							status.setText("已中奖");
						}
					}
					
					price.setText(data.getPrice());
					allNum.setText(data.getAllnum());
					// With a null base URL, the HTML string is loaded directly as UTF-8 content.
					content.loadDataWithBaseURL(null, data.getContent(),
							"text/html", "UTF-8", null);

					ImageLoader.initialize(FreeStoreDetailActivity.this);
					ImageLoader.start(data.getPic(), pic, getResources()
							.getDrawable(R.drawable.pic), null);

					// The first tick comes after 15 seconds; after that the runnable re-posts
					// itself every second.
					FreeStoreDetailActivity.this.handler.postDelayed(
							FreeStoreDetailActivity.this.runnable, 15000);
				}

				// The loading dialog is dismissed for every non-null result, error codes included;
				// code 1003 also shows a "no such activity" toast.
				if (mDialog != null) {
					mDialog.dismiss();
				}

				if (1003 == result.getError()) {
					Toast.makeText(FreeStoreDetailActivity.this, "没有该活动的信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means the request returned nothing, so the dialog is closed and a
				// network error is reported.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				showNetworkError();
			}
		}
	}
}
