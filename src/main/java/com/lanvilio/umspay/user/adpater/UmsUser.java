/*
 * Shows the logged-in user's account screen from the session held in UmsInfoClass.umsLogIn: login
 * name (masked when it is a phone number or email), user name, and the bound box serial if any.
 * Each button either starts a background task (order list, box check), opens another activity
 * (more info, change password, modify phone), or raises a confirmation dialog through
 * Info.showDialog whose tag string ("exituser", "UserdeviceRelayout") decides what happens on
 * confirm. Unbinding works through shared static state: the unbind button and serial view are
 * placed in DialogUtil, and the static HideDevice lets other code hide the device block of the
 * last created instance.
 */
package com.lanvilio.umspay.user.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.activity.ModifyPhone;
import com.lanvilio.umspay.biz.AsyncBoxCheck;
import com.lanvilio.umspay.biz.AsyncGetOrderList;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.util.DialogUtil;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UmsUser extends Activity implements View.OnClickListener {
	private ImageButton btn_modify;
	private Button bt_ums_bankmg, bt_ums_jilu, bt_ums_guanyu, btjiechu,
			bt_ums_change, esc;
	/**
	 * Static so HideDevice can reach it without an instance; it always points at the layout of the
	 * most recently created UmsUser, and stays null until the first onCreate.
	 */
	private static RelativeLayout devicesLayout = null;
	private TextView tv_id,tv_number;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout",
				"umspay_user_manager111"));
		// Registers this screen as the shared current activity and context for code that reads
		// Info; onResume repeats this because another screen opened on top overwrites these
		// globals.
		Info.currentActivity = this;
		Info.currentContext = this;
		devicesLayout = (RelativeLayout) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "re_ums_caocao"));
		btjiechu = (Button) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "btjiechu"));
		btjiechu.setOnClickListener(this);
		bt_ums_bankmg = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_ums_bankmg"));
		bt_ums_bankmg.setOnClickListener(this);
		
		bt_ums_jilu = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_ums_jilu"));
		bt_ums_jilu.setOnClickListener(this);
		
		bt_ums_guanyu = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_ums_guanyu"));
		bt_ums_guanyu.setOnClickListener(this);
		
		bt_ums_change = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_ums_change"));
		bt_ums_change.setOnClickListener(this);
		
		btn_modify = (ImageButton) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "xiugaisj"));
		btn_modify.setOnClickListener(this);
		
		// Matches exactly 11 characters: "1", one character from the class [3,4,5,8], then nine
		// digits; for example "13812345678" matches, "12812345678" does not.
		String check = "^(1[3,4,5,8])\\d{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(UmsInfoClass.umsLogIn.getLoginName());
        boolean duanxin=matcher.matches();

		tv_id = (TextView) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "tv_id"));
		// The guard tests getLoginNum, yet the text shown comes from getLoginName.
		if (UmsInfoClass.umsLogIn.getLoginNum() != null) {
			String shenf = UmsInfoClass.umsLogIn.getLoginName();
			Pattern regex1 = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	        Matcher matcher1 = regex1.matcher(UmsInfoClass.umsLogIn.getLoginName());
	        boolean duanxin1=matcher1.matches();
	        if(duanxin||duanxin1){
	        	tv_id.setText(shenf.substring(0, 3) + "****"
						+ shenf.substring(shenf.length() - 4, shenf.length()));
	        }else{
	        	tv_id.setText(shenf);
	        }
		}
		
		// The modify-phone button appears only when the login name itself is a phone number.
		if(duanxin){
			btn_modify.setVisibility(View.VISIBLE);
		}else{
			btn_modify.setVisibility(View.GONE);
		}
		
		TextView xingming = (TextView) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "xingming"));
		if (UmsInfoClass.umsLogIn.getUserName() != null) {
			xingming.setText(UmsInfoClass.umsLogIn.getUserName());
		}
		tv_number=(TextView) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "tv_number"));
		// With no bound box serial (null or empty) the whole device block is hidden; otherwise the
		// unbind button is shown and the serial is displayed.
		if (UmsInfoClass.umsLogIn.getBoxSid() == null
				|| UmsInfoClass.umsLogIn.getBoxSid().equals("")) {
			devicesLayout.setVisibility(View.GONE);
		} else {
			btjiechu.setVisibility(View.VISIBLE);
			tv_number.setText(UmsInfoClass.umsLogIn.getBoxSid());
		}
		esc = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "esc"));
		esc.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity=this;
		Info.currentContext = this;
	}
	
	public void onBackPressed() {
		// When earlier main screens exist, back just returns to them; otherwise the user is asked
		// to confirm, and the "exituser" tag tells the dialog handler to log out.
		if(Info.mainActivities.size()>0){
			super.onBackPressed();//如果之前有用户界面 直接返回到用户界面
		}else{
		  Info.showDialog(Utils.getResourceId(Utils.packageName,"layout" ,"umspay_dialog_red"), "您确认退出吗?",true,"exituser");
		}
       
	}

	public void onClick(View v) {
		// View ids are looked up by name at run time through Utils.getResourceId, so every branch
		// repeats the lookup instead of comparing with constants.
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_ums_jilu")) {
			// Cleared first so the shared list filled by the parser holds only the results of this
			// new request, starting from page "0".
			SaxHandler.orderItemsList.clear();
			AsyncGetOrderList asyncGetOrderList = new AsyncGetOrderList(
					UmsInfoClass.umsLogIn.getLoginNum(), "0");
			asyncGetOrderList.execute();

		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_ums_bankmg")) {
			AsyncBoxCheck asyncBoxCheck = new AsyncBoxCheck(
					UmsInfoClass.umsLogIn.getLoginNum(), "", "", "");
			asyncBoxCheck.execute();
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_ums_guanyu")) {
			Intent intent = new Intent(this, UmsMore.class);
			startActivity(intent);

		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_ums_change")) {
			Intent intent = new Intent(this, UmsChangePs.class);
			startActivity(intent);

		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
			// 退出登录
			onBackPressed();

		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "btjiechu")) {
			// The dialog handler for "UserdeviceRelayout" reads the button and serial view from
			// these DialogUtil statics, so they must be set before the dialog is shown.
			DialogUtil.button = btjiechu;
			DialogUtil.tv_number=tv_number;
			Info.showDialog(Utils.getResourceId(Utils.packageName,
					"layout", "umspay_dialog_red"), "您确认解除一盒宝与该登录账号的绑定吗？解绑后该账号将无法使用刷卡支付。", true, "UserdeviceRelayout");

		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "xiugaisj")){
			Intent intent = new Intent(this, ModifyPhone.class);
			startActivity(intent);
			
		}
	}

	/**
	 * 隐藏设备
	 */
	public static void HideDevice() {
		// Does nothing before the first UmsUser has been created, since devicesLayout is still
		// null then.
		if (devicesLayout != null) {
			devicesLayout.setVisibility(View.GONE);
		}
	}
}
