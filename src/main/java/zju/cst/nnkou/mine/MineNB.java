/*
 * Shows the user's point balance and a list of point records, filtered by type and by an optional
 * date range. bindUI starts GetNBListTask for type 1 and GetNBNumTask for the balance. The two
 * type buttons change type, highlight themselves, clear the date fields and reload. Search reloads
 * only when both dates are filled. GetNBListTask's onPostExecute fills the adapter using mPage,
 * mPages and the footer, and clears the list on any error or empty answer.
 */
package zju.cst.nnkou.mine;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MineNBAdapter;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.NB;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.PTRListView;

/**
 * 我的牛币
 */

public class MineNB extends BaseActivity {

	/**
	 * Read from shared data in populateUI and sent with every request.
	 */
	private int uid;
	private MineNBAdapter nb_adapter;
	private PTRListView list;
	private Button search;
	private View mFooterView;
	private TextView mNodata, nb_num;
	private long mPage = 1;
	private long mPages = 0;
	/**
	 * Page size used only to turn the response's item count into mPages.
	 */
	private int LIMIT = 20;
	/**
	 * 1 is set by the bnt_in button and 2 by bnt_out. It is sent as the request's type and passed
	 * to the adapter.
	 */
	private int type = 1; // 类型

	TextView edit_end, edit_start;
	String start_time, end_time;

	private Button bnt_in, bnt_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.mine_nb);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		list = (PTRListView) findViewById(R.id.mine_nb_list);
		nb_num = (TextView) findViewById(R.id.nbaccount);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		bnt_in = (Button) findViewById(R.id.income);
		bnt_out = (Button) findViewById(R.id.pay);
		uid = getShareData().getUid();
		search = (Button) findViewById(R.id.search);
		edit_start = (TextView) findViewById(R.id.nb_start_time);
		edit_end = (TextView) findViewById(R.id.nb_end_time);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("牛币");

		nb_adapter = new MineNBAdapter(MineNB.this, new NB.Data[] {});
		list.setAdapter(nb_adapter);
		mFooterView = LayoutInflater.from(MineNB.this).inflate(R.layout.book_footerview, null);
		list.addFooterView(mFooterView, null, false);
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
		// Only GetNBListTask removes dialog 1; the balance task leaves it alone.
		showDialog(1);
		bnt_in.setTextColor(getResources().getColor(R.color.green));
		bnt_out.setTextColor(getResources().getColor(R.color.black));
		nb_adapter.setType(type);
		// The null dates tell doInBackground to send no date filter.
		new GetNBListTask().execute(uid, type, null, null);
		new GetNBNumTask().execute(uid);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		bnt_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bnt_out.setTextColor(getResources().getColor(R.color.black));
				bnt_in.setTextColor(getResources().getColor(R.color.green));
				type = 1;

				// The dates are cleared, so a search after switching type needs both dates picked
				// again.
				edit_end.setText("");
				edit_start.setText("");
				nb_adapter.setType(type);
				showDialog(1);
				new GetNBListTask().execute(uid, type, null, null);
			}
		});
		bnt_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bnt_out.setTextColor(getResources().getColor(R.color.green));
				bnt_in.setTextColor(getResources().getColor(R.color.black));
				type = 2;
				edit_end.setText("");
				edit_start.setText("");
				nb_adapter.setType(type);
				showDialog(1);
				new GetNBListTask().execute(uid, type, null, null);

			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				start_time = edit_start.getText().toString();
				end_time = edit_end.getText().toString();

				// Either field empty shows a message and sends nothing; the dates go as typed text
				// with the current type.
				if ("".equals(start_time) || "".equals(end_time)) {
					showMessage("输入内容不能为空");
				} else {
					new GetNBListTask().execute(uid, type, start_time, end_time);
				}
			}
		});
		edit_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on today's date.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(MineNB.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// The month is 0-based in the picker, hence the plus one. Fields are not
						// zero-padded, so a single-digit month or day stays one digit.
						edit_end.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-")
								.append(dayOfMonth));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();

			}
		});
		edit_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(MineNB.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						edit_start.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-")
								.append(dayOfMonth));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

	}

	/**
	 * 获取列表
	 */
	class GetNBListTask extends AsyncTask<Object, Void, NB> {

		@Override
		protected NB doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.pointList");
			map.put("uid", params[0]);
			map.put("type", params[1]);
			// 输入了起始时间与结束时间则传入
			if (params[2] != null && params[3] != null) {
				map.put("startDate", params[2]);
				map.put("finishDate", params[3]);
			}
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, NB.class);
		}

		@Override
		protected void onPostExecute(NB result) {
			super.onPostExecute(result);
			removeDialog(1);
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(View.GONE);
			if (result != null) {
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if (1000 == result.getError()) {

					// An item count of 0 takes the empty branch even when data is present.
					if (result.getItemCount() != 0) {

						mNodata.setVisibility(View.GONE);
						// Ceiling of the item count over LIMIT: 41 items give 2 here, then 3
						// because 1 is left over.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0) {
							mPages = result.getItemCount() / LIMIT + 1;
						}

						// Other branches remove the footer, so it is added back before being
						// shown.
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(mFooterView, null, false);
						}

						if (mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
						}

						// On the last page the footer is both hidden and removed from the list.
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							list.removeFooterView(mFooterView);
						}

						NB.Data[] nbList = result.getData();

						if (mPage == 1) {
							nb_adapter.setData(nbList);
							nb_adapter.notifyDataSetChanged();
							list.setSelection(0);
						} else if (mPage <= mPages) {
							int posit = nb_adapter.getCount() - 1;
							nb_adapter.addData(nbList);
							nb_adapter.notifyDataSetChanged();
							list.setSelection(posit);
						}

					} else {

						list.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						// Unlike a successful page, an empty answer clears the rows on every page;
						// the no-data text shows only for page 1.
						nb_adapter.setData(new NB.Data[] {});
						nb_adapter.notifyDataSetChanged();
						if (mPage == 1) {
							mNodata.setVisibility(View.VISIBLE);
						}

					}

				} else if (1002 == result.getError()) {

					list.removeFooterView(mFooterView);
					nb_adapter.setData(new NB.Data[] {});
					nb_adapter.notifyDataSetChanged();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}

				} else {
					showServerError();
					nb_adapter.setData(new NB.Data[] {});
					nb_adapter.notifyDataSetChanged();
					if (mPage == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}

				}
			} else {

				// Marks the refresh as failed, where every response with a result is marked done.
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				nb_adapter.setData(new NB.Data[] {});
				nb_adapter.notifyDataSetChanged();
				showNetworkError();
				if (mPage == 1) {
					mNodata.setVisibility(View.VISIBLE);
				}

				// Rolls mPage back after a failed request so the same page is asked for again.
				if (mPage > 1) {
					mPage--;
				}
			}
		}
	}

	/**
	 * Fetches the point balance. Error 1000 writes it into nb_num, 1002 shows a parameter message,
	 * and any other code changes nothing.
	 */
	class GetNBNumTask extends AsyncTask<Object, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.point");
			map.put("uid", params[0]);

			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (1000 == result.getError()) {

					int nb = result.getPoint();
					nb_num.setText("您当前拥有" + nb + "个牛币");

				} else if (1002 == result.getError()) {

					showMessage("输入参数不正确");

				}

			} else {
				showNetworkError();
			}
		}
	}

}
