/*
 * Screen that shows one order and pays it. onCreate reads "orderId" (0 if absent), builds the
 * views, then starts OrderTask, which fills title, count, total, status and any codes into those
 * views. The pay button, visible only for an unpaid order, runs PaymentTask; on success
 * startPayment hands the reply to the payment module through its static fields. Both tasks send
 * the stored user's uid with the order id, so a user must be stored before this screen opens.
 */
package zju.cst.nnkou.pay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvilio.umspay.biz.AsyncInint;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpAPI;
import zju.cst.nnkou.http.HttpHelper;

/**
 * Pays an order (extra "orderId", a long): shows it from nnkou.order.view, and its pay button gets
 * the order's payment data (nnkou.payment.order) and starts the card-payment module with it. The
 * module hands its result back here (onNewIntent, extras "payCode" and "payResult").
 */
public class PayOrderActivity extends BaseActivity {
	private long orderId;
	private TextView productTitle, num, prices, tip, code;
	private Button pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getLongExtra("orderId", 0);
		useLayout(R.layout.order_pay);
		// Started after useLayout because onPostExecute writes into the views that populateUI
		// looks up.
		new OrderTask().execute();
	}

	@Override
	public void populateUI() {
		title.setText(R.string.pay_order_title);
		rl_left.setVisibility(View.VISIBLE);
		productTitle = (TextView) findViewById(R.id.productTitle);
		num = (TextView) findViewById(R.id.num);
		prices = (TextView) findViewById(R.id.prices);
		tip = (TextView) findViewById(R.id.tip);
		code = (TextView) findViewById(R.id.code);
		pay = (Button) findViewById(R.id.pay);
	}

	@Override
	public void bindListener() {
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PaymentTask().execute();
			}
		});
	}

	/** The module's result: a message, and the order again once it is paid. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("payCode")) {
			showMessage(intent.getStringExtra("payResult"));
			// Only pay code "0000" reloads the order, so the status, pay button and codes reflect
			// the payment; any other code just shows the module's message.
			if ("0000".equals(intent.getStringExtra("payCode"))) {
				new OrderTask().execute();
			}
		}
	}

	/** Starts the card-payment module on the order's payment data. */
	private void startPayment(PaymentResult data) {
		// Every field is assigned before AsyncInint is started, since the module is handed its
		// data through them rather than through arguments.
		Info.sign = data.sign;
		Info.TransId = data.transId;
		Info.ChrCode = data.chrCode;
		Info.merchantID = data.merchantId;
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.merchantActivity = this;
		Info.loggedIn = false;
		Info.zhucephone = "";
		Utils.packageName = getPackageName();
		UmsGlobalInfo.terminalModel = Build.MODEL;
		UmsGlobalInfo.terminalOs = "Android " + Build.VERSION.RELEASE;
		UmsGlobalInfo.terminalPhysicalNo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new AsyncInint().execute();
	}

	private HashMap<String, Object> params(String method) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", method);
		// getShareData is read on each call, so the uid is that of the user stored at request
		// time.
		map.put("uid", getShareData().getUid());
		map.put("orderId", orderId);
		return map;
	}

	class OrderTask extends AsyncTask<Void, Void, OrderResult> {
		@Override
		protected void onPreExecute() {
			showDialog(1);
		}

		@Override
		protected OrderResult doInBackground(Void... params) {
			return HttpHelper.getInstance().doHttpPost(HttpAPI.HTTP_APIV2, params(HttpAPI.ORDERVIEW_METHOD),
					OrderResult.class);
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			removeDialog(1);
			if (result == null) {
				showNetworkError();
			} else if (result.error != 1000) {
				showMessage(result.errorContent);
			} else {
				Order order = result.data;
				productTitle.setText(order.title);
				num.setText(String.valueOf(order.num));
				// Always two decimals: a total of 12.5 shows as "￥12.50".
				prices.setText("￥" + new DecimalFormat("0.00").format(order.total));
				// Statuses 0 and 1 pick their own texts; any other value, not only 2, shows the
				// cancelled text.
				tip.setText(order.status == 0 ? R.string.pay_unpaid : order.status == 1 ? R.string.pay_paid
						: R.string.pay_cancelled);
				// Hidden for any status but 0, so a paid or cancelled order offers no pay button
				// here.
				pay.setVisibility(order.status == 0 ? View.VISIBLE : View.GONE);
				if (order.codes != null) {
					// Codes are joined with spaces, e.g. ["A1", "B2"] becomes "A1 B2", and
					// inserted into the pay_codes string.
					code.setText(getString(R.string.pay_codes, TextUtils.join(" ", order.codes)));
					code.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class PaymentTask extends AsyncTask<Void, Void, PaymentResult> {
		@Override
		protected void onPreExecute() {
			showDialog(1);
		}

		@Override
		protected PaymentResult doInBackground(Void... params) {
			return HttpHelper.getInstance().doHttpPost(HttpAPI.HTTP_APIV2, params(HttpAPI.PAYMENTORDER_METHOD),
					PaymentResult.class);
		}

		@Override
		protected void onPostExecute(PaymentResult result) {
			removeDialog(1);
			if (result == null) {
				showNetworkError();
			} else if (result.error != 1000) {
				showMessage(result.errorContent);
			} else {
				// Only a 1000 reply starts the module; a failure leaves the screen as it was.
				startPayment(result);
			}
		}
	}

	/** Reply of nnkou.order.view. */
	static class OrderResult {
		int error;
		String errorContent;
		Order data;
	}

	static class Order {
		long id;
		String title;
		int num;
		double total;
		/** 0 unpaid, 1 paid, 2 cancelled. */
		int status;
		/** The e-ticket codes, once paid. */
		List<String> codes;
	}

	/** Reply of nnkou.payment.order: what the module needs to pay the order. */
	static class PaymentResult {
		int error;
		String errorContent;
		String transId, chrCode, sign, merchantId;
	}
}
