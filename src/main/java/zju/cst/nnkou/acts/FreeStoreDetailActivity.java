/*
 * Shows one free-store activity, looked up by the id passed in the intent, and lets a logged-in
 * user join it. GetFreeStoreDetailTask posts that id with the uid, which is 0 when no user is
 * stored. On a 1000 response it fills the views from the first returned element, wires the join
 * button and starts a loop that rewrites the remaining time once a second. The task runs from
 * onCreate and again from every onResume, re-reading the user first so a login made meanwhile
 * changes the uid.
 */
package zju.cst.nnkou.acts;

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
import zju.cst.nnkou.bean.Activities;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;

public class FreeStoreDetailActivity extends BaseActivity {

    private UserInfo user;
    /**
     * 0 stands for no logged-in user; the join click sends such users to the login screen.
     */
    private int uid;
    private ImageView pic, line;
    private RelativeLayout status_bg;
    private TextView title, name, count, timeRemain, status, price, allNum,
            isAct, intro;
    private WebView content;
    /**
     * Last loaded item; the join click handler and the timer runnable both read it, so neither may
     * run before a successful load.
     */
    private Activities.Data data;
    private String id;
    private Dialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set under the key id by FreeStoreActivity when a row is clicked.
        id = getIntent().getStringExtra("id");
        user = getShareData();
        if (user != null) {
            uid = user.getUid();
        } else {
            uid = 0;
        }
        useLayout(R.layout.activities_detail);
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
        // Dialog 1 stays up while loading; onPostExecute removes it whatever the result.
        showDialog(1);
        status_bg = (RelativeLayout) findViewById(R.id.activities_detail_status_bg);


    }

    @Override
    public void bindUI() {
        super.bindUI();
        // The local title field shadows the base class's title view; super.title is the screen
        // header.
        super.title.setText("免费店");

    }

    @Override
    public void bindListener() {
        super.bindListener();

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // the user may have logged in meanwhile
        user = getShareData();
        uid = user != null ? user.getUid() : 0;
        new GetFreeStoreDetailTask().execute(id, uid);

    }

    class GetFreeStoreDetailTask extends AsyncTask<Object, Void, Activities> {

        @Override
        protected Activities doInBackground(Object... params) {

            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("method", "nnkou.nfs.view");
            // Parameters arrive in the order id, uid.
            requestParams.put("id", params[0]);
            requestParams.put("uid", params[1]);

            return HttpHelper.getInstance().doHttpPost(
                    "http://api.example/android", requestParams, Activities.class);

        }

        @Override
        protected void onPostExecute(Activities result) {
            super.onPostExecute(result);
            removeDialog(1);
            if (result != null) {

                if (1000 == result.getError()) {
                    isAct.setVisibility(View.VISIBLE);
                    status.setVisibility(View.VISIBLE);
                    intro.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    status_bg.setVisibility(View.VISIBLE);
                    // Only the first element is used, so a 1000 response is expected to carry at
                    // least one.
                    data = result.getData()[0];
                    title.setText(data.getTitle());
                    name.setText(data.getStoreTitle());
                    count.setText(data.getHavenum());
                    timeRemain.setText(data.getTimeRemain());
                    // When isAct is 1 the badge shows the user already joined and no click handler
                    // is attached.
                    if ("1".equals(data.getIsAct())) {
                        isAct.setBackgroundResource(R.drawable.have_take_part_in);
                    } else {
                        isAct.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                // The remaining-time text equal to the fixed ended message means
                                // the activity is over, so joining stops with a toast.
                                if ("活动已经结束".equals(data.getTimeRemain())) {
                                    Toast.makeText(FreeStoreDetailActivity.this,
                                            "活动已经结束，无法参加",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (uid == 0) {
                                    showMessage("请先登录!");
                                    startActivity(LoginActivity.class);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("lotteryid", data.getId());
                                    bundle.putString("title", data.getTitle());
                                    bundle.putString("isPeiSong", data.getIsPeiSong());
                                    System.out.println(data.getIsPeiSong());
                                    startActivity(FreeStoreWantSayActivity.class,
                                            bundle);
                                }
                            }
                        });
                    }
                    // The default status is running; when the time text equals the ended message
                    // it becomes not-won, and is overridden to won when isWin is 1.
                    status.setText("正在进行中...");
                    if (data.getTimeRemain().equals("活动已经结束")) {
                        status.setText("已结束,未中奖");
                        if (data.getIsWin().equals("1")) {
                            status.setText("已中奖");
                        }

                    }
                    price.setText(data.getPrice());
                    allNum.setText(data.getAllnum());
                    // The HTML body is loaded with no base URL as UTF-8.
                    content.loadDataWithBaseURL(null, data.getContent(),
                            "text/html", "UTF-8", null);
                    ImageLoader.initialize(FreeStoreDetailActivity.this);
                    ImageLoader.start(data.getPic(), pic,
                            getResources().getDrawable(R.drawable.pic), null);
                    // First tick comes after 15000 ms, after which the runnable reposts itself
                    // every 1000 ms.
                    handler.postDelayed(runnable, 15000);

                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // For 1003 only a toast is shown and the views are left unfilled.
                if (1003 == result.getError()) {
                    Toast.makeText(FreeStoreDetailActivity.this,
                            "没有该活动的信息",
                            Toast.LENGTH_SHORT).show();

                }

            }
        }
    }

    private Handler handler = new Handler();
    /**
     * Rewrites the remaining-time text from data every second until onDestroy removes it; data
     * must already be loaded when it runs.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            this.update();
            handler.postDelayed(this, 1000);
        }

        void update() {
            timeRemain.setText(data.getTimeRemain());
        }
    };

}
