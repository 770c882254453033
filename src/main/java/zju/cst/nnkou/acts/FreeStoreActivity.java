/*
 * Shows a paged list of free-store activities and switches between a current listing and an old
 * listing with two radio buttons. Every load goes through GetFreeStoreListTask, which posts the
 * uid, the page and the old flag. Back on the UI thread it either replaces the adapter data (page
 * 1) or appends to it. Pull-to-refresh, the radio buttons and scrolling onto the footer all start
 * that task. mPage, mPages, mLoading and isOld are paging state that the listeners write and the
 * task reads when the response arrives, and a one-second handler loop keeps rebinding the list
 * until the activity is destroyed.
 */
package zju.cst.nnkou.acts;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MyActivitiesAdapter;
import zju.cst.nnkou.bean.Activities;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

public class FreeStoreActivity extends BaseActivity {

    /**
     * True while the second radio button is checked; it picks the request method and decides
     * whether a row click opens the detail screen or the winner screen.
     */
    private boolean isOld;
    private PTRListView mfreeListView;
    private RadioButton radioLeft;
    private RadioGroup radioGroup;
    private TextView mNodata;
    private RelativeLayout selector;
    private MyActivitiesAdapter mfreeAdapter;
    private View mFooterView;
    /**
     * mPage is the 1-based page last requested; mPages is the total page count derived from the
     * last successful response at 20 items per page, and stays 0 until then.
     */
    private long mPage = 1;
    private long mPages = 0;
    /**
     * Index of the last visible row in the list view's own numbering, which includes the leading
     * row and the footer.
     */
    private int mVisibleLastIndex = 0;
    /**
     * Stops a second next-page task from starting before onPostExecute clears the flag.
     */
    private boolean mLoading = false; // 下一页正在加载
    private Dialog mDialog = null;

    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms so the adapter rebinds its rows once a second; bindUI starts it
     * and onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            this.update();
            handler.postDelayed(this, 1000);

        }

        void update() {
            mfreeAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useLayout(R.layout.free_store_list);
        // Checking the left button fires the radio group listener, which loads page 1 of the
        // current list; this needs populateUI and bindListener to have run inside useLayout, or
        // radioLeft and the listener are not yet there.
        radioLeft.setChecked(true);

    }

    @Override
    public void populateUI() {
        super.populateUI();
        mfreeListView = (PTRListView) findViewById(R.id.free_stores_list);
        mNodata = (TextView) findViewById(R.id.free_store_no_data);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioLeft = (RadioButton) findViewById(R.id.free_store_btn1);
        selector = (RelativeLayout) findViewById(R.id.button_selector);

    }

    @Override
    public void bindUI() {
        super.bindUI();

        title.setText("免费店");
        mFooterView = LayoutInflater.from(this).inflate(
                R.layout.book_footerview, null);
        // Passing false makes the footer unselectable; it starts hidden and onPostExecute shows it
        // only while more pages remain.
        mfreeListView.addFooterView(mFooterView, null, false);
        mfreeListView.setDivider(getResources().getDrawable(R.drawable.line));
        if (mFooterView.getVisibility() == View.VISIBLE) {
            mFooterView.setVisibility(View.GONE);
        }
        // Starts with an empty array so the list can be bound before any response arrives.
        mfreeAdapter = new MyActivitiesAdapter(this,
                new Activities.Data[0]);
        mfreeListView.setAdapter(mfreeAdapter);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void bindListener() {
        super.bindListener();

        // 下拉刷新
        mfreeListView.setonRefreshListener(new PTRListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1 and keeps the current isOld; with no stored
                // user the uid sent is -1.
                mPage = 1;
                new GetFreeStoreListTask()
                        .execute(getShareData() == null ? -1
                                : getShareData().getUid(), 1, isOld);
            }
        });

        mfreeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 判断是否滚到最后一行
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The two extra rows are the leading row (the same offset onItemClick removes) and
                // the footer, so with 20 items lastItem is 21 and the load starts only when the
                // footer is the last visible row.
                int lastItem = mfreeAdapter.getCount() - 1 + 2;
                if (mVisibleLastIndex == lastItem
                        && mFooterView.getVisibility() == View.VISIBLE && !mLoading) {
                    mLoading = true;
                    mFooterView.findViewById(R.id.book_footview_p)
                            .setVisibility(View.VISIBLE);
                    // ++mPage advances before the request; if it fails with no result,
                    // onPostExecute steps it back so the next scroll retries the same page.
                    new GetFreeStoreListTask().execute(getShareData() == null ? -1
                            : getShareData().getUid(), ++mPage, isOld);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 15 with 7 rows visible gives index 21.
                mVisibleLastIndex = (firstVisibleItem + visibleItemCount) - 1;
            }

        });
        // 点击radioButton刷新列表
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each button sets isOld, resets to page 1 and shows dialog 1, which
                        // onPostExecute removes; the flag is passed as a literal, matching the
                        // isOld just set.
                        if (checkedId == R.id.free_store_btn1) {
                            isOld = false;
                            selector.setBackgroundResource(R.drawable.trade_bg_left);
                            mPage = 1;
                            showDialog(1);
                            new GetFreeStoreListTask().execute(getShareData() != null ? getShareData().getUid() : -1,
                                    mPage, false);

                        } else if (checkedId == R.id.free_store_btn2) {
                            isOld = true;
                            selector.setBackgroundResource(R.drawable.trade_bg_right);
                            mPage = 1;
                            showDialog(1);
                            new GetFreeStoreListTask().execute(getShareData() != null ? getShareData().getUid() : -1,
                                    mPage, true);

                        }

                    }
                });

        // 点击单条item,跳转到详情或中奖页
        mfreeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position - 1 skips the list view's leading row to get the adapter index.
                if (isOld == false) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", ((Activities.Data) mfreeAdapter.getItem(position - 1))
                            .getId());
                    startActivity(FreeStoreDetailActivity.class, bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", ((Activities.Data) mfreeAdapter.getItem(position - 1))
                            .getId());
                    startActivity(FreeStoreWinnerActivity.class, bundle);

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the callback ends the once-a-second loop so it stops touching the adapter after
        // destruction.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    class GetFreeStoreListTask extends AsyncTask<Object, Void, Activities> {

        @Override
        protected Activities doInBackground(Object... params) {
            System.out.println("GetFreeStoreListTask");
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            // Parameters arrive as uid, page, old flag; the boxed Boolean is compared through
            // toString, so null or anything but true selects the current-list method.
            if (params[2] != null && params[2].toString().equals("true")) {
                requestParams.put("method", "nnkou.nfs.oldlists");
            } else {
                requestParams.put("method", "nnkou.nfs.list");
            }

            // Must stay equal to the divisor 20 used to compute mPages in onPostExecute.
            requestParams.put("perPage", 20);

            requestParams.put("uid", params[0]);
            requestParams.put("page", params[1]);

            // A null return is treated in onPostExecute as a network failure.
            return HttpHelper.getInstance().doHttpPost(
                    "http://api.example/android", requestParams, Activities.class);

        }

        @Override
        protected void onPostExecute(Activities result) {
            super.onPostExecute(result);
            // Dialog, loading flag and footer spinner are cleared whatever the outcome, so
            // scrolling can trigger the next page again.
            removeDialog(1);
            mLoading = false;
            mFooterView.findViewById(R.id.book_footview_p).setVisibility(
                    View.GONE);
            if (result != null) {
                mfreeListView.onRefreshComplete(6);
                // Only error code 1000 fills the list; 1003 empties it and any other code reports
                // a server error.
                if (1000 == result.getError()) {
                    if (result.getData() != null && result.getData().length > 0) {
                        mNodata.setVisibility(View.GONE);
                        // Ceiling division: itemCount 45 gives 45 / 20 = 2 with remainder 5, so
                        // mPages becomes 3.
                        mPages = result.getItemCount() / 20;

                        if (result.getItemCount() % 20 != 0) {
                            mPages = result.getItemCount() / 20 + 1;
                        }
                        if (mFooterView.getVisibility() == View.GONE) {
                            mFooterView.setVisibility(View.VISIBLE);
                        }
                        // On or past the last page the footer is hidden, which also disables the
                        // scroll-triggered load.
                        if (mPage >= mPages
                                && mFooterView.getVisibility() == View.VISIBLE) {
                            mFooterView.setVisibility(View.GONE);
                        }

                        Activities.Data[] store = result.getData();
                        // Page 1 replaces the rows and jumps to the top; later pages append.
                        if (mPage == 1) {
                            mfreeAdapter.setData(store);
                            mfreeAdapter.notifyDataSetChanged();
                            mfreeListView.setSelection(0);
                        } else if (mPage <= mPages) {
                            // Captured before appending so the list stays near the previously last
                            // row instead of jumping.
                            int position = mfreeAdapter.getCount() - 1;
                            mfreeAdapter.addData(store);
                            mfreeAdapter.notifyDataSetChanged();
                            mfreeListView.setSelection(position);
                        }

                    } else {
                        if (mFooterView.getVisibility() == View.VISIBLE) {
                            mFooterView.setVisibility(View.GONE);
                        }

                        // An empty later page leaves the rows already shown; only an empty first
                        // page clears them.
                        if (mPage == 1) {
                            mfreeAdapter.setData(new Activities.Data[0]);
                            mfreeAdapter.notifyDataSetChanged();
                            mNodata.setVisibility(View.VISIBLE);
                        }

                    }

                } else if (1003 == result.getError()) {

                    // Unlike the empty-page case, 1003 clears the rows on any page, but shows the
                    // no-data text only on page 1.
                    mfreeAdapter.setData(new Activities.Data[0]);
                    mfreeAdapter.notifyDataSetChanged();
                    if (mPage == 1) {
                        mNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mPage == 1) {
                        mNodata.setVisibility(View.VISIBLE);
                    }
                    showServerError();
                }

            } else {
                // A null result means the request produced nothing; a failed later page is undone
                // by the decrement below.
                mfreeListView.onRefreshComplete(5);
                if (mPage == 1) {
                    mNodata.setVisibility(View.VISIBLE);
                }
                showNetworkError();
                if (mPage > 1) {
                    mPage--;
                }
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }
    }

    boolean logout;
    Handler handler1 = new Handler();
    Runnable run = new Runnable() {

        @Override
        public void run() {
            logout = false;
        }
    };
}
