/*
 * Login screen for the payment flow. It reads a saved user id and an encrypted saved password from
 * the "uu_and_mm" preferences, decodes the password (Base64, then Utils.Des3Decode) into the
 * password field, and shows the saved id as the user field's hint. onCreate wires the listeners
 * once, and onResume repeats the preference load so the screen picks up stored values each time it
 * returns. A login tap checks the input, RSA-encodes the password with
 * UmsGlobalInfo.umsPassPubKey, and hands both the encoded and the plain form to AsyncUserLog. The
 * userid field holds the saved id until the user empties the text or taps xx.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncUserLog;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UmsUserMode extends Activity implements OnClickListener{
	private ImageButton xx;
	private Button ig_btn_icon12,ig_btn_icon13,ig_input_icon55;
	private Button bt_forgetps;
	private EditText et_user;
	private Button et_mima;
	private String mm,uu;
	/**
	 * Passed to AsyncUserLog with every login. It starts true and is flipped by the
	 * ig_input_icon55 toggle, whose background follows it.
	 */
	private boolean remember=true;
	/**
	 * Holds the saved id even while the text field is empty, so a login with an empty field still
	 * has an id to send.
	 */
	private String userid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(Utils.getResourceId(Utils.packageName, "layout",
				"umspay_usermode"));
		// Info holds the current activity and context globally, and onResume sets them again so
		// they point back here after another screen was in front.
		Info.currentActivity = this;
		Info.currentContext= this;
		Info.station="one";
		
		xx=(ImageButton)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"xx"));
		xx.setOnClickListener(this);
		bt_forgetps=(Button)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"bt_forgetps"));
		bt_forgetps.setOnClickListener(this);
		ig_btn_icon12=(Button)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"ig_btn_icon12"));
		ig_btn_icon12.setOnClickListener(this);
		ig_btn_icon13=(Button)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"ig_btn_icon13"));
		ig_btn_icon13.setOnClickListener(this);
		ig_input_icon55=(Button)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"ig_input_icon55"));
		ig_input_icon55.setOnClickListener(this);
		et_mima=(Button)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"et_mima"));
		et_mima.setOnClickListener(this);
		et_user=(EditText)this.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"et_user"));
		et_user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the field also drops the saved id, so a later login with an empty field
				// shows the invalid-user toast instead of reusing it.
				if (s.toString().equals("")) {
					xx.setVisibility(View.GONE);
					userid="";
					et_user.setHint("手机号/邮箱名/登录名");
				} else {
					xx.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		SharedPreferences settings = getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
		uu=settings.getString("uu", "");
		mm=settings.getString("mm", "");
		// Only a non-empty stored value is decoded. If the decode throws, the trace is printed and
		// mm keeps the stored Base64 text.
		if(null!=mm && !mm.equals("")){
			try {
				mm = new String(Utils.Des3Decode(Base64.decode(mm, Base64.DEFAULT),"012345678901234567891234".getBytes()),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		userid=uu;
		// Ids matching the phone or the email pattern are masked in the hint as first three
		// characters, four stars, last four, e.g. 13812345678 becomes 138****5678. Any other id is
		// shown in full.
		if(null!=userid && !userid.equals("")){
			 Pattern regex = Pattern.compile("^(1[3,4,5,8])\\d{9}$");   
			 Pattern regex1 = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			    Matcher matcher = regex.matcher(userid);
			    Matcher matcher1 = regex1.matcher(userid);
			    boolean duanxin = matcher.matches();
			    boolean duanxin1 = matcher1.matches();
			    if(duanxin || duanxin1){
			    	et_user.setHint(userid.substring(0,3)+"****"+userid.substring(userid.length()-4, userid.length()));
			    }else{
			    	et_user.setHint(userid);
			    }
		}else{
			et_user.setHint("手机号/邮箱名/登录名");
		}
		et_mima.setText(mm);
		// The saved id goes only into the hint, so this visibility follows whatever text the field
		// actually holds.
		if(et_user.getText().toString().equals("")){
 			xx.setVisibility(View.GONE);
 		}else{
 			xx.setVisibility(View.VISIBLE);
 		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext= this;
		// Reloaded on every resume so values stored while another screen was in front are shown.
		// The password field is overwritten, but typed user text is left alone.
		SharedPreferences settings = getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE);
		uu=settings.getString("uu", "");
		mm=settings.getString("mm", "");
		if(null!=mm && !mm.equals("")){
			try {
				mm = new String(Utils.Des3Decode(Base64.decode(mm, Base64.DEFAULT),"012345678901234567891234".getBytes()),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		userid=uu;
		et_mima.setText(mm);
		if(null!=userid && !userid.equals("")){
			Pattern regex = Pattern.compile("^(1[3,4,5,8])\\d{9}$");   
			 Pattern regex1 = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			    Matcher matcher = regex.matcher(userid);
			    Matcher matcher1 = regex1.matcher(userid);
			    boolean duanxin = matcher.matches();
			    boolean duanxin1 = matcher1.matches();
			    if(duanxin || duanxin1){
			    	et_user.setHint(userid.substring(0,3)+"****"+userid.substring(userid.length()-4, userid.length()));
			    }else{
			    	et_user.setHint(userid);
			    }
		}else{
			et_user.setHint("手机号/邮箱名/登录名");
		}
	}
	
	@Override
	public void onBackPressed() {
		// When Info.mainActivities has entries, back just leaves this screen. When that list is
		// empty, a confirm dialog tagged "exituser" is shown instead.
		if(Info.mainActivities.size()>0){
			super.onBackPressed();
		}else{
			Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
					"umspay_dialog_red"), "您确认退出吗?",true,"exituser");
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_btn_icon12")) {
			// An empty text field means logging in with the saved userid. That path skips the
			// empty-password and six-character checks that typed ids go through.
			if(et_user.getText().toString().equals("")){
				if(null!=userid && !userid.equals("")){
					String mima = Utils.RsaEncode(et_mima.getText().toString().getBytes(),UmsGlobalInfo.umsPassPubKey.getBytes());
					AsyncUserLog asyncUserLog = new AsyncUserLog(userid,mima,remember, et_mima.getText().toString());
					asyncUserLog.execute();
				}else{
					Toast.makeText(UmsUserMode.this, "请输入有效的用户名！", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(et_mima.getText().toString().equals("") || et_user.getText().toString().equals("") ){
					Toast.makeText(UmsUserMode.this, "请输入有效的用户名和密码！", Toast.LENGTH_SHORT).show();
				}else{
					// The length check counts plain-text characters, e.g. "12345" is rejected and
					// "123456" is sent.
					if(et_mima.getText().toString().length()<6){
						Toast.makeText(UmsUserMode.this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
					}else{
						String mima = Utils.RsaEncode(et_mima.getText().toString().getBytes(),UmsGlobalInfo.umsPassPubKey.getBytes());
						AsyncUserLog asyncUserLog = new AsyncUserLog(et_user.getText().toString(),mima,remember, et_mima.getText().toString());
						asyncUserLog.execute();
					}
				}
			}

		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_btn_icon13")) {
			Intent intent = new Intent(UmsUserMode.this, UmsRegActivity.class);
			UmsUserMode.this.startActivity(intent);  
			
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_input_icon55")) {
			// Each tap flips remember and swaps the background: the "_on" drawable marks true.
			if (remember) {
				remember = false;
				ig_input_icon55.setBackgroundResource(Utils
						.getResourceId(Utils.packageName, "drawable",
								"umspay_input_select"));
			} else {
				remember = true;
				ig_input_icon55.setBackgroundResource(Utils
						.getResourceId(Utils.packageName, "drawable",
								"umspay_input_select_on"));
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "et_mima")) {
			// Info.jianpanps is set and the system keyboard is hidden so that only the
			// Utils.PswKeyBoard dialog takes password input, limited to 20 characters.
			Info.jianpanps=true;
			InputMethodManager imm = (InputMethodManager)Info.currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_mima.getWindowToken(), 0);
			Utils.PswKeyBoard(Info.currentActivity,
					findViewById(Utils.getResourceId(Utils.packageName, "id",
					"et_mima")),
							Utils.getResourceId(Utils.packageName, "id",
					"et_mima"), 20, true,
					null, null, "6-20位密码",
							Utils.getResourceId(Utils.packageName, "style",
					"umspay_upomp_bypay_MyDialog"),
							Utils.getResourceId(Utils.packageName, "layout",
					"umspay_keyboard_dialog"));
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "xx")) {
			// The saved id is forgotten only until the next onResume reloads it from preferences.
			userid="";
			et_user.setText("");
			et_user.setHint("手机号/邮箱名/登录名");
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_forgetps")) {
			Intent intent = new Intent(UmsUserMode.this, UmsForGetPs.class);
			UmsUserMode.this.startActivity(intent);
		}

	}


}
