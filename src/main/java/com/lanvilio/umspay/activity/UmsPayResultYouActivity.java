/*
 * Shows the outcome of a payment from shared state in UmsInfoClass: the order details come from
 * umsOrderCheck and success or failure from codeAndDesc. It writes the outcome into Info.payResult
 * and Info.payCode. Leaving by the button or by back goes through esc, which calls
 * Utils.payResult, finishes every activity in Info.mainActivities and then ends the whole process.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class UmsPayResultYouActivity extends Activity implements OnClickListener {
	private TextView tv_merchant, tv_money, tv_orderId,
			tv_ordertime, tv_orderinfo,tv_yuanyintwo;
	private Button ig_btn_icon13;
	private TextView tv_jieguo, tv_yuanyin;
	private ImageView imagexk;
	private ImageButton ib_dianhua;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName,"layout","umspay_pay_resultyou"));
		Info.currentActivity=UmsPayResultYouActivity.this;
		Info.currentContext=UmsPayResultYouActivity.this;
		ig_btn_icon13 = (Button) findViewById(Utils.getResourceId(Utils.packageName,"id","ig_btn_icon13"));
		ig_btn_icon13.setOnClickListener(this);
		ib_dianhua = (ImageButton) findViewById(Utils.getResourceId(Utils.packageName,"id","ib_dianhua"));
		ib_dianhua.setOnClickListener(this);
		tv_yuanyintwo=(TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_yuanyintwo"));
		tv_merchant = (TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_merchant"));

		tv_money = (TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_money"));

		tv_orderId = (TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_orderId"));

		tv_ordertime = (TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_ordertime"));

		tv_orderinfo = (TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_orderinfo"));

		tv_merchant.setText(UmsInfoClass.umsOrderCheck.getMerchantName());
		// The amount and the order time are formatted by UmsGlobalInfo.amtFormat and Utils.getTime
		// before they are shown.
		tv_money.setText(UmsGlobalInfo.amtFormat(UmsInfoClass.umsOrderCheck.getMerchantOrderAmt()));
		tv_orderId.setText(UmsInfoClass.umsOrderCheck.getMerchantOrderId());
		tv_ordertime.setText(Utils.getTime(UmsInfoClass.umsOrderCheck.getMerchantOrderTime()));
		tv_orderinfo.setText(UmsInfoClass.umsOrderCheck.getMerchantOrderDesc());

		ig_btn_icon13=(Button)findViewById(Utils.getResourceId(Utils.packageName,"id","ig_btn_icon13"));
		ig_btn_icon13.setOnClickListener(this);
		imagexk=(ImageView) findViewById(Utils.getResourceId(Utils.packageName,"id","imagexk"));
		tv_jieguo=(TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_jieguo"));
		tv_yuanyin=(TextView) findViewById(Utils.getResourceId(Utils.packageName,"id","tv_yuanyin"));
		// Only the response code "0000" counts as success. Any other code is treated as failure,
		// and its description from codeAndDesc is shown. Success hides the second reason text and
		// the phone button.
		if(UmsInfoClass.codeAndDesc.getRespCode().equals("0000")){
			imagexk.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_zf_icon_ok"));
			Info.payResult="支付成功";
			// The status pair is stored in Info: "0000" with the success text here, and "1111"
			// with the failure text below.
			Info.payCode="0000";
			tv_jieguo.setText("支付成功");
			tv_yuanyintwo.setVisibility(View.GONE);
			ib_dianhua.setVisibility(View.GONE);
		}else{
			imagexk.setBackgroundResource(Utils.getResourceId(Utils.packageName,"drawable","umspay_zf_icon_error"));
			Info.payResult="支付失败";
			Info.payCode="1111";
			tv_jieguo.setText("支付失败");
			tv_yuanyin.setText(UmsInfoClass.codeAndDesc.getRespDesc());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Registers as current again on resume, so code that uses Info.currentContext targets this
		// screen after returning, e.g. from the phone call.
		Info.currentActivity=UmsPayResultYouActivity.this;
		Info.currentContext=UmsPayResultYouActivity.this;
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves exactly like the finish button.
		esc();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == Utils.getResourceId(Utils.packageName,"id","ig_btn_icon13")){
			esc();
		}
		else if (v.getId() == Utils.getResourceId(Utils.packageName,"id","ib_dianhua")) {
			Intent intent=new Intent();
	        // ACTION_CALL places the call directly instead of opening the dialer, and Android
	        // requires the call permission for it.
	        intent.setAction(Intent.ACTION_CALL);
	        intent.setData(Uri.parse("tel:95534"));
	        startActivity(intent);
		}
	}
	
	public void esc() {
		// Utils.payResult runs first, while the Info fields set in onCreate are still in place and
		// before any activity is finished.
		Utils.payResult();
		for (int i = 0; i < Info.mainActivities.size(); i++) {
			Activity activity = Info.mainActivities.get(i);
			activity.finish();
		}
		// Clearing the shared list after finishing each activity leaves no finished activities in
		// it.
		Info.mainActivities.clear();
		finish();
		// Killing its own process right after finish means no later lifecycle callbacks can be
		// relied on. All static state in Info and UmsInfoClass is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
