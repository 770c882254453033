/*
 * Shows the order and the outcome of a card-number payment taken from UmsInfoClass.codeAndDesc,
 * and records it in Info.payResult and Info.payCode. Back and the close icon both run esc, which
 * reports the result through Utils.payResult and finishes every screen in Info.mainActivities.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

/**
 * 卡号支付的结果。支付成功而未登录时可用付款的手机号（Info.zhucephone）快捷注册。
 */
public class UmsPayResultWuActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout", "umspay_pay_result"));
		Info.currentActivity = this;
		Info.currentContext = this;

		((TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_merchant")))
				.setText(UmsInfoClass.umsOrderCheck.getMerchantName());
		((TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_money")))
				.setText(UmsGlobalInfo.amtFormat(UmsInfoClass.umsOrderCheck.getMerchantOrderAmt()));
		((TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_orderId")))
				.setText(UmsInfoClass.umsOrderCheck.getMerchantOrderId());
		((TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_ordertime")))
				.setText(Utils.getTime(UmsInfoClass.umsOrderCheck.getMerchantOrderTime()));
		((TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_orderinfo")))
				.setText(UmsInfoClass.umsOrderCheck.getMerchantOrderDesc());

		ImageView imagexk = (ImageView) findViewById(Utils.getResourceId(Utils.packageName, "id", "imagexk"));
		TextView tv_jieguo = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_jieguo"));
		TextView tv_yuanyin = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_yuanyin"));
		Button tv_zhuce = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_zhuce"));
		tv_zhuce.setOnClickListener(this);
		findViewById(Utils.getResourceId(Utils.packageName, "id", "ig_btn_icon13")).setOnClickListener(this);
		// Only "0000" counts as success; any other code shows the failure with its respDesc. The
		// register button appears only after a success while not logged in.
		if (UmsInfoClass.codeAndDesc.getRespCode().equals("0000")) {
			imagexk.setBackgroundResource(Utils.getResourceId(Utils.packageName, "drawable", "umspay_zf_icon_ok"));
			Info.payResult = "支付成功";
			// Info.payCode is always one of two values, "0000" or "1111", whatever the server's
			// own failure code was.
			Info.payCode = "0000";
			tv_jieguo.setText("支付成功");
			tv_yuanyin.setVisibility(View.GONE);
			tv_zhuce.setVisibility(Info.loggedIn ? View.GONE : View.VISIBLE);
		} else {
			imagexk.setBackgroundResource(Utils.getResourceId(Utils.packageName, "drawable", "umspay_zf_icon_error"));
			Info.payResult = "支付失败";
			Info.payCode = "1111";
			tv_jieguo.setText("支付失败");
			tv_yuanyin.setText(UmsInfoClass.codeAndDesc.getRespDesc());
			tv_zhuce.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onBackPressed() {
		esc();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_btn_icon13")) {
			esc();
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "tv_zhuce")) {
			startActivity(new Intent(this, UmsRegActivity.class));
		}
	}

	//把结果交回商户，关闭支付页面
	private void esc() {
		// The result is reported before the pay screens close. The list is cleared afterwards so
		// it no longer holds finished activities.
		Utils.payResult();
		for (int i = 0; i < Info.mainActivities.size(); i++) {
			Info.mainActivities.get(i).finish();
		}
		Info.mainActivities.clear();
		finish();
	}
}
