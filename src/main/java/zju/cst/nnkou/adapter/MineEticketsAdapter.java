/*
 * Backs a list view of e-ticket orders held as an Etickets.Data array, and turns each row's
 * buttons into order actions. getView reuses row views through a HolderView stored as the view's
 * tag, fills in the row's text and image, and shows or hides parts of the row according to type
 * and status. Three of the buttons open GiftDialog for a result, with request code 1, from the
 * host activity. Two others run an AsyncTask that posts to the HTTP API behind the shared progress
 * dialog mDialog, then open payment, refresh the host or show a toast. setUid, setType and
 * setStatus should be called before rows are bound, because every bind and click reads those
 * fields.
 */
package zju.cst.nnkou.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.Etickets;
import zju.cst.nnkou.bean.MineOrderDetail;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.coupon.ImageDialog;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.GiftDialog;
import zju.cst.nnkou.mine.MineEtickets;
import zju.cst.nnkou.mine.MineGifts;
import zju.cst.nnkou.widget.DialogFactory;

public class MineEticketsAdapter extends BaseAdapter {

	/**
	 * Added to the position to form each row view's id; at zero the id equals the position.
	 */
	public final int LAYOUT_INDEX = 0;
	private LayoutInflater mInflater;
	/**
	 * Backing rows; getCount and getItem index this array directly, so a null array throws as soon
	 * as the list asks for its size.
	 */
	private Etickets.Data[] data;
	private Context context;
	/**
	 * Read only when type is 1: a value of 0 shows the count and the button bar, and any other
	 * value hides both.
	 */
	private int status;
	/**
	 * Progress dialog shared by the two network buttons; each click replaces it, and every handled
	 * result branch dismisses it.
	 */
	private Dialog mDialog;
	/**
	 * Sent in every GiftDialog bundle and in the cancel request; it stays 0 until setUid is
	 * called.
	 */
	private int uid;
	/**
	 * Button code placed in the bundle under "which_button": 1 for zengsong, 0 for a multi-item
	 * duihuan, 3 for tuidan.
	 */
	private int which;
	/**
	 * A type of 1 hides fukuan and quxiao and lets status decide the rest; any other value shows
	 * those two buttons and hides the count and bntrl.
	 */
	private int type;

	public MineEticketsAdapter(Context context, Etickets.Data[] data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	/**
	 * Appends by copying into a fresh array, old rows first; for example, 3 existing rows plus 2
	 * new ones gives 5 rows, with the new ones at indexes 3 and 4. Neither this method nor setData
	 * calls notifyDataSetChanged.
	 */
	public void addData(Etickets.Data[] d) {
		Etickets.Data[] datas = new Etickets.Data[d.length + data.length];
		System.arraycopy(data, 0, datas, 0, data.length);
		System.arraycopy(d, 0, datas, data.length, d.length);
		this.data = datas;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setData(Etickets.Data[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;

		// Inflates and looks up the child views only when no recycled view is offered; otherwise
		// the cached holder is taken from the tag.
		if (convertView == null) {
			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.mine_eticket_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.eticket_title);
			holder.pic = (ImageView) convertView.findViewById(R.id.eticket_img);
			holder.discount = (TextView) convertView
					.findViewById(R.id.eticket_detail);
			holder.deadline = (TextView) convertView
					.findViewById(R.id.eticket_deadline);
			holder.num = (TextView) convertView.findViewById(R.id.eticket_num);
			holder.fukuan = (Button) convertView.findViewById(R.id.fukuan);
			holder.duihuan = (Button) convertView.findViewById(R.id.duihuan);
			holder.zengsong = (Button) convertView.findViewById(R.id.zengsong);
			holder.bangding = (Button) convertView.findViewById(R.id.bangding);
			holder.tuidan = (Button) convertView.findViewById(R.id.tuidan);
			holder.quxiao = (Button) convertView.findViewById(R.id.quxiao);
			holder.bntrl = (RelativeLayout) convertView
					.findViewById(R.id.etick_rl2);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Declared final so the click listeners capture this row's item; because the listeners are
		// set again on every bind, a recycled view always acts on the row it currently shows.
		final Etickets.Data theData = data[position];
		convertView.setId(position + LAYOUT_INDEX);

		ImageLoader.initialize(context);
		// Loads the row image into pic, with dummy_img as the placeholder.
		ImageLoader.start(theData.getImg(), holder.pic, context.getResources()
				.getDrawable(R.drawable.dummy_img), null);

		holder.title.setText(theData.getStoreName());
		holder.num.setText("数量" + theData.getNums());
		holder.discount.setText(theData.getTitle());
		holder.deadline.setText(theData.getFinishDate());
		holder.id = theData.getId();
		holder.code = theData.getCode();

		// Example: with type 1 and status 0, only the count and the button bar show; with type 2,
		// fukuan and quxiao show and the count and bntrl are hidden.
		if (type == 1) {

			holder.fukuan.setVisibility(View.GONE);
			holder.quxiao.setVisibility(View.GONE);

			if (status == 0) {
				holder.num.setVisibility(View.VISIBLE);
				holder.bntrl.setVisibility(View.VISIBLE);
			} else {
				holder.num.setVisibility(View.GONE);
				holder.bntrl.setVisibility(View.GONE);
			}

		} else {

			holder.num.setVisibility(View.GONE);
			holder.fukuan.setVisibility(View.VISIBLE);
			holder.quxiao.setVisibility(View.VISIBLE);
			holder.bntrl.setVisibility(View.GONE);

		}

		holder.zengsong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				which = 1;

				Intent i = new Intent(context, GiftDialog.class);
				Bundle bd = new Bundle();
				bd.putInt("orderId", theData.getId());
				bd.putInt("uid", uid);
				bd.putInt("which_button", which);
				i.putExtras(bd);
				// The host's exact runtime class picks the cast, and any context other than
				// MineEtickets is cast to MineGifts; the dialog's result comes back to that
				// activity with request code 1.
				if (context.getClass().equals(MineEtickets.class)) {

					((MineEtickets) context).startActivityForResult(i, 1);

				} else {

					((MineGifts) context).startActivityForResult(i, 1);

				}

			}
		});

		holder.duihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A single item with a code shows a QR dialog; more than one item opens GiftDialog
				// with the count. A count of 1 with a null code, or a count of 0 or less, does
				// nothing.
				if (theData.getNums() == 1 && theData.getCode() != null)
				{

					try {
						// The QR content is the Base64 form of the code's bytes in the platform
						// default charset, drawn at size 400.
						Bitmap bitmap = EncodingHandler.createQRCode(
								Base64.encodeToString(theData.getCode()
										.getBytes(), Base64.DEFAULT), 400,
								context);

						new ImageDialog(
								context, R.style.upomp_bypay_MyDialog, bitmap,
								true, "验证码：" + theData.getCode()).show();
					} catch (WriterException e) {
						// On an encoding failure only the stack trace is printed and no dialog
						// appears.
						e.printStackTrace();
					}

				} else if (theData.getNums() > 1) {

					which = 0;

					Intent i = new Intent(context, GiftDialog.class);
					Bundle bd = new Bundle();
					bd.putInt("orderId", theData.getId());
					bd.putInt("uid", uid);
					bd.putInt("which_button", which);
					bd.putInt("num", theData.getNums());
					i.putExtras(bd);
					if (context.getClass().equals(MineEtickets.class)) {

						((MineEtickets) context).startActivityForResult(i, 1);

					} else {

						((MineGifts) context).startActivityForResult(i, 1);

					}
				}

			}
		});

		holder.tuidan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				which = 3;

				Intent i = new Intent(context, GiftDialog.class);
				Bundle bd = new Bundle();
				bd.putInt("orderId", theData.getId());
				bd.putInt("uid", uid);
				bd.putInt("which_button", which);
				i.putExtras(bd);
				if (context.getClass().equals(MineEtickets.class)) {

					((MineEtickets) context).startActivityForResult(i, 1);

				} else {

					((MineGifts) context).startActivityForResult(i, 1);

				}

			}
		});

		holder.fukuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is shown on the UI thread before the task starts; onPostExecute
				// dismisses it once the result is back.
				mDialog = DialogFactory.creatRequestDialog(context, "正在加载...");
				mDialog.show();

				// doInBackground runs off the UI thread and receives theData.getId() as params[0];
				// onPostExecute handles the result on the UI thread.
				new AsyncTask<Object, Void, MineOrderDetail>() {

					@Override
					protected MineOrderDetail doInBackground(Object... params) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("method", "nnkou.u.orderDetail");
						map.put("orderId", params[0]);

						return HttpHelper.getInstance().doHttpPost(
								"http://api.shop.example/android", map, MineOrderDetail.class);

					}

					@Override
					protected void onPostExecute(MineOrderDetail result) {

						super.onPostExecute(result);

						// A null result is treated as a network failure. Code 1000 opens payment,
						// 1001 shows the server's error text, and 1002 shows a fixed message.
						if (result != null) {

							if (1000 == result.getError()) {

								if (mDialog != null) {
									mDialog.dismiss();
								}

								Intent intent = new Intent(
										context,
										zju.cst.nnkou.pay.PayOrderActivity.class);
								Bundle bd = new Bundle();
								// The order id is taken from the response and stored as a long,
								// while the GiftDialog bundles store the id as an int.
								bd.putLong("orderId", result.getId());
								intent.putExtras(bd);
								context.startActivity(intent);

							} else if (1001 == result.getError()) {

								if (mDialog != null) {
									mDialog.dismiss();
								}

								Toast.makeText(context,
										result.getErrorContent(),
										Toast.LENGTH_LONG).show();

							} else if (1002 == result.getError()) {
								if (mDialog != null) {
									mDialog.dismiss();
								}

								Toast.makeText(context, "参数不正确",
										Toast.LENGTH_LONG).show();

							}
						} else {
							if (mDialog != null) {
								mDialog.dismiss();
							}

							Toast.makeText(context, "网络超时", Toast.LENGTH_LONG)
									.show();

						}

					}

				}.execute(theData.getId());

			}
		});

		holder.quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog = DialogFactory.creatRequestDialog(context, "正在加载...");
				mDialog.show();

				new AsyncTask<Object, Void, BaseResult>() {

					@Override
					protected BaseResult doInBackground(Object... params) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("method", "nnkou.order.cancelOrder");
						// params[0] and params[1] follow the argument order of
						// execute(theData.getId(), uid).
						map.put("orderId", params[0]);
						map.put("uid", params[1]);

						return HttpHelper.getInstance().doHttpPost(
								"http://api.shop.example/android", map, BaseResult.class);

					}

					@Override
					protected void onPostExecute(BaseResult result) {

						super.onPostExecute(result);

						if (result != null) {

							if (1000 == result.getError()) {

								if (mDialog != null) {
									mDialog.dismiss();
								}

								// On success the host activity's freash() runs before the toast,
								// picked by the same class check used for GiftDialog.
								if (context.getClass().equals(MineEtickets.class)) {
									((MineEtickets) context).freash();
								} else {

									((MineGifts) context).freash();
								}
								Toast.makeText(context, "取消订单成功",
										Toast.LENGTH_LONG).show();

							} else if (1001 == result.getError()) {

								if (mDialog != null) {
									mDialog.dismiss();
								}
								Toast.makeText(context,
										result.getErrorContent(),
										Toast.LENGTH_LONG).show();

							} else if (1002 == result.getError()) {

								if (mDialog != null) {
									mDialog.dismiss();
								}
								Toast.makeText(context, "参数不正确",
										Toast.LENGTH_LONG).show();

							}
						} else {

							if (mDialog != null) {
								mDialog.dismiss();
							}
							Toast.makeText(context, "网络超时", Toast.LENGTH_LONG)
									.show();
						}

					}

				}.execute(theData.getId(), uid);

			}
		});

		return convertView;

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Caches the row's child views; id and code are copied from the item again on every bind.
	 */
	class HolderView {

		public int id;
		private String code;
		public TextView title;
		public ImageView pic;
		public TextView discount;
		public TextView deadline;
		public Button fukuan;
		public Button duihuan;
		public Button zengsong;
		public Button bangding;
		public Button tuidan;
		public Button quxiao;
		public TextView num;
		public RelativeLayout bntrl;

	}

	/**
	 * Returns false and shows a toast for a null or empty string, and true for any other value.
	 */
	protected boolean validateProperties(String data) {

		boolean result = true;
		if (TextUtils.isEmpty(data)) {
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_LONG).show();
			result = false;

		}

		return result;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
