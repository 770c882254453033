/*
 * An Activity that collects a quantity for one order, plus a phone number when gifting, and sends
 * it to the server. The extras orderId, uid, which_button and num set the mode: 0 redeems, 1 gifts
 * to a phone number, and 3 only changes the header text. The add and minus controls edit the count
 * field. The confirm button shows a loading dialog and starts DuihuanTask or GiftTask, which post
 * the collected values. On the UI thread, each task then dismisses that dialog and reports the
 * outcome based on the error code.
 */
package zju.cst.nnkou.mine;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.coupon.ImageDialog;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class GiftDialog extends Activity {
	private Button cancel, sure;
	private EditText phone_edit;
	/**
	 * which holds the mode from which_button; total is the owned count shown in the redeem header.
	 */
	private int orderId, uid, which, total;
	private Dialog mDialog;
	private EditText count_edit;
	private TextView add, minus, dialog_title, tips;
	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_etickets);

		tips = (TextView) findViewById(R.id.tips);
		dialog_title = (TextView) findViewById(R.id.title);
		cancel = (Button) findViewById(R.id.cancel);
		count_edit = (EditText) findViewById(R.id.count);
		add = (TextView) findViewById(R.id.add);
		minus = (TextView) findViewById(R.id.minus);
		phone_edit = (EditText) findViewById(R.id.phone);
		sure = (Button) findViewById(R.id.sure);

		// The launching intent must carry extras; a missing int key reads as 0.
		orderId = getIntent().getExtras().getInt("orderId");
		Log.i("GiftDialog", orderId + "");
		uid = getIntent().getExtras().getInt("uid");
		which = getIntent().getExtras().getInt("which_button");
		total = getIntent().getExtras().getInt("num");

		app = (BaseApplication) getApplication();

		switch (which) {
		case 0:// 兑换
			dialog_title.setText("目前您共拥有" + total + "张，请选择您想要兑换的数量。");
			tips.setVisibility(View.GONE);
			phone_edit.setVisibility(View.GONE);
			break;
		case 1:// 赠送
			dialog_title.setText("输入您想要赠送好友的手机号码及数量");
			tips.setVisibility(View.VISIBLE);
			phone_edit.setVisibility(View.VISIBLE);
			break;
		case 3:// 退单
			dialog_title.setText("目前您共拥有**张，请选择您想要退单数量。");
			tips.setVisibility(View.GONE);
			phone_edit.setVisibility(View.GONE);
			break;
		}

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field starts at 1; otherwise the text is parsed and incremented, so "4"
				// becomes "5".
				if (count_edit.getText().toString().equals("")) {
					count_edit.setText("1");
				} else {
					int num = Integer.parseInt(count_edit.getText().toString());
					count_edit.setText((num + 1) + "");
				}
			}
		});

		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decrementing stops at 1: "3" becomes "2", "1" stays "1", and an empty field is
				// left empty.
				if (!count_edit.getText().toString().equals("")) {
					int num = Integer.parseInt(count_edit.getText().toString());
					if (num != 1) {
						count_edit.setText((num - 1) + "");
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone_num = phone_edit.getText().toString();
				String count = count_edit.getText().toString();

				// Mode 0 sends the count exactly as typed. Mode 1 first requires both phone and
				// count to be non-empty. Any other mode, including 3, does nothing on confirm.
				switch (which) {
				case 0:
					// Redeem arguments go in the order uid, orderId, count, which doInBackground
					// reads as params[0] to params[2].
					mDialog = DialogFactory.creatRequestDialog(GiftDialog.this,
							"正在加载...");
					mDialog.show();
					// 执行 兑换
					new DuihuanTask().execute(uid, orderId, count);
					break;
				case 1:
					if (validateProperties(phone_num)
							&& validateProperties(count)) {
						// Gift arguments go in the order uid, orderId, phone, count, matching
						// params[0] to params[3] in GiftTask.
						mDialog = DialogFactory.creatRequestDialog(
								GiftDialog.this, "正在加载...");
						mDialog.show();
						// 执行 赠送
						new GiftTask().execute(uid, orderId, phone_num, count);
					}
					break;
				}
			}
		});
	}

	/** 非空判断 **/
	protected boolean validateProperties(String str) {
		// Returns false and shows a toast for null or zero-length text; whitespace alone still
		// counts as content.
		boolean isValid = true;
		if (TextUtils.isEmpty(str)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Posts "nnkou.u.showCode" with uid, orderId and num, and shows the returned code as a QR
	 * image; the activity stays open afterwards.
	 */
	class DuihuanTask extends AsyncTask<Object, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> paramsArray = new HashMap<String, Object>();
			paramsArray.put("method", "nnkou.u.showCode");
			paramsArray.put("uid", params[0]);
			paramsArray.put("orderId", params[1]);
			paramsArray.put("num", params[2]);
			return HttpHelper.getInstance().doHttpPost(
					"http://api.shop.example/android", paramsArray,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// On 1000, the returned code string is Base64-encoded, and that encoded text, not
				// the raw code, is passed to createQRCode with size 400 and shown in an
				// ImageDialog.
				if (1000 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						String qrCodeBase64 = Base64.encodeToString(result
								.getCode().getBytes(), Base64.DEFAULT);

						Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
								qrCodeBase64, 400, GiftDialog.this);

						ImageDialog dialog = new ImageDialog(GiftDialog.this,
								R.style.upomp_bypay_MyDialog, qrCodeBitmap, true);
						dialog.show();
					} catch (WriterException e) {
						e.printStackTrace();
					}
				} else if (1001 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, result.getErrorContent(),
							Toast.LENGTH_LONG).show();
				} else if (1002 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, "输入参数不正确",
							Toast.LENGTH_LONG).show();
				} else {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, R.string.server_error_msg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(GiftDialog.this, "网络超时", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Follows the same result handling as DuihuanTask but posts "nnkou.u.gift", sending the phone
	 * number as mobile.
	 */
	class GiftTask extends AsyncTask<Object, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> paramsArray = new HashMap<String, Object>();
			paramsArray.put("method", "nnkou.u.gift");
			paramsArray.put("uid", params[0]);
			paramsArray.put("orderId", params[1]);
			paramsArray.put("mobile", params[2]);
			paramsArray.put("num", params[3]);
			return HttpHelper.getInstance().doHttpPost(
					"http://api.shop.example/android", paramsArray,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (1000 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, "赠送成功", Toast.LENGTH_LONG)
							.show();

					// The activity closes only after a successful gift; on any failure it stays
					// open so the user can correct the input and try again.
					finish();
				} else if (1001 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, result.getErrorContent(),
							Toast.LENGTH_LONG).show();
				} else if (1002 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, "输入参数不正确",
							Toast.LENGTH_LONG).show();
				} else {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Toast.makeText(GiftDialog.this, R.string.server_error_msg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(GiftDialog.this, "网络超时", Toast.LENGTH_LONG)
						.show();
			}
		}

	}
}
