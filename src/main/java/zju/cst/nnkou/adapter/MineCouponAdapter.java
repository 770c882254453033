/*
 * Shows the user's coupons in a list and lets each row delete its coupon on the server. Rows come
 * from a coupon array that setData replaces and addData extends. The delete button stays hidden
 * unless flag is nonzero, and dele_where picks which request it sends: mode 1 posts uid with the
 * coupon id wrapped in a JSON array, and mode 2 posts uid, cardcode and the coupon id. Each
 * request runs in an AsyncTask and, on success, asks the hosting screen to reload. uid and
 * cardcode must therefore be set before a delete is clicked.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.Coupons;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.BankDetail;
import zju.cst.nnkou.mine.NiuNiuPocket;

/**
 * listitem_coupon 构造函数 Data[] data
 */
public class MineCouponAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public final int LAYOUT_INDEX = 0;
	/**
	 * Must not be null, because getCount, getItem and addData read it directly.
	 */
	private Coupons.Data data[];
	/**
	 * Zero hides every row's delete button and any other value shows it; a change takes effect
	 * when rows are next bound.
	 */
	private int flag = 0;
	private Context context;
	/**
	 * 1 or 2 selects the delete request; with any other value, including the default 0, a click
	 * does nothing.
	 */
	private int dele_where;
	private int uid;
	private String cardcode;

	public MineCouponAdapter(Context context, Coupons.Data[] data) {
		super();
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}
	
	/**
	 * Concatenates old and new coupons into a fresh array, old first. For example, 3 existing and
	 * 2 new give 5 entries, with the new ones at positions 3 and 4. The list view is not notified
	 * here.
	 */
	public void addData(Coupons.Data[] newData) {
		// 扩充两个数组的长度，以便能够容纳新的数据
		Coupons.Data[] datas = new Coupons.Data[newData.length + data.length];

		// 将data中的数据添加到扩充后的datas中
		System.arraycopy(data, 0, datas, 0, data.length);

		// 将newData中的数据添加到扩充后的datas中
		System.arraycopy(newData, 0, datas, data.length, newData.length);
		data = datas;

	}

	public void setData(Coupons.Data[] data) {
		this.data = data;
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.listitem_coupon, null);
			holder.title = (TextView) convertView.findViewById(R.id.couponName);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.listitem_integralpic);
			holder.discount = (TextView) convertView
					.findViewById(R.id.couponDesc);
			holder.deadline = (TextView) convertView
					.findViewById(R.id.couponAddress);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl3);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		final Coupons.Data theData = data[position];
		// LAYOUT_INDEX is 0, so each row's view id equals its position.
		convertView.setId(LAYOUT_INDEX + position);
		ImageLoader.initialize(context);
		ImageLoader.start(theData.getImg(), holder.pic, context
				.getResources().getDrawable(R.drawable.dummy_img), null);

		holder.title.setText(theData.getStoreName());
		holder.discount.setText(theData.getTitle());
		holder.deadline.setText(theData.getDate());
		holder.id = theData.getId();
		// The rl3 section is hidden on every bind, so a recycled row never shows it.
		holder.rl.setVisibility(View.GONE);

		if (flag == 0) {
			holder.delete.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.VISIBLE);

		}
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dele_where == 1)

				{
					try {
						JSONArray json_array = new JSONArray();

						JSONObject json = new JSONObject().put("id",
								theData.getId());
						json_array.put(json);
						// The request runs off the main thread; onPostExecute runs back on the
						// main thread, where toasts and the screen refresh are allowed.
						new AsyncTask<Object, Void, BaseResult>() {

							@Override
							protected BaseResult doInBackground(Object... params) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("method", "nnkou.u.NkBagDel");
								map.put("uid", params[0]);
								map.put("pid", params[1]);
								return HttpHelper
										.getInstance()
										.doHttpPost(
												"http://mapi.shop.example/android",
												map, BaseResult.class);
							}

							@Override
							protected void onPostExecute(BaseResult result) {
								super.onPostExecute(result);
								// A null result shows the network-settings toast. Codes 1000, 1003
								// and 1002 each pick a toast, and any other code shows nothing.
								// 1000 also casts the context to NiuNiuPocket and calls freash, so
								// in mode 1 the adapter must have been built with that screen as
								// its context.
								if (result != null) {
									if (1000 == result.getError()) {
										((NiuNiuPocket) context).freash();
										Toast.makeText(context, "删除成功", Toast.LENGTH_LONG)
												.show();
									} else if (1003 == result.getError()) {
										Toast.makeText(context, "无数据返回", Toast.LENGTH_LONG)
												.show();
									} else if (1002 == result.getError()) {
										Toast.makeText(context, "输入参数有误", Toast.LENGTH_LONG)
												.show();
									}

								} else {
									Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_LONG)
											.show();
								}
							}
						}.execute(uid, json_array);
					} catch (JSONException e) {
						// A JSON failure while building the id array is only printed, and no
						// request is sent.
						e.printStackTrace();
					}

				} else if (dele_where == 2) {
					// Mode 2 sends the card number and coupon id as separate parameters, in the
					// order uid, cardNo, yhq, matching params 0 to 2.
					new AsyncTask<Object, Void, BaseResult>() {

						@Override
						protected BaseResult doInBackground(Object... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("method", "nnkou.YinShang.DelAllYhq");
							map.put("uid", params[0]);
							map.put("cardNo", params[1]);
							map.put("yhq", params[2]);
							return HttpHelper
									.getInstance()
									.doHttpPost(
											"http://mapi.shop.example/android", map,
											BaseResult.class);
						}

						@Override
						protected void onPostExecute(BaseResult result) {
							super.onPostExecute(result);
							if (result != null) {
								// Result handling matches mode 1, except that success refreshes a
								// BankDetail context, which the adapter must then have been
								// created with.
								if (1000 == result.getError()) {
									((BankDetail) context).freash();
									Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
								} else if (1003 == result.getError()) {
									Toast.makeText(context, "无数据返回", Toast.LENGTH_LONG).show();
								} else if (1002 == result.getError()) {
									Toast.makeText(context, "输入参数有误", Toast.LENGTH_LONG)
											.show();
								}

							} else {
								Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_LONG).show();
							}
						}
					}.execute(uid, cardcode, theData.getId());
				}

			}
		});

		return convertView;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	class HolderView {
		public TextView title, discount, deadline;
		public ImageView pic;
		public RelativeLayout rl;
		public Button delete;
		/**
		 * Copied from the coupon on every bind.
		 */
		public int id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getDele_where() {
		return dele_where;
	}

	public void setDele_where(int dele_where) {
		this.dele_where = dele_where;
	}

	public String getCardcode() {
		return cardcode;
	}

	public void setCardcode(String cardcode) {
		this.cardcode = cardcode;
	}
}
