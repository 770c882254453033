/*
 * Changes the logged-in user's phone number in two steps: request an SMS code for the new number,
 * then confirm with that code. The current login name from UmsInfoClass.umsLogIn is shown masked.
 * The get-code button checks the number and starts AsyncNote. The confirm button checks the
 * entered code against a stored MD5 value before starting AsyncResetPhone. That task reports back
 * through the IUmsChangeUI callback UpUi, and the activity registers itself in Info as the current
 * context.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncNote;
import com.lanvilio.umspay.biz.AsyncResetPhone;
import com.lanvilio.umspay.user.adpater.IUmsChangeUI;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPhone extends Activity implements OnClickListener ,IUmsChangeUI{

	private Button btn_esc;
	private Button btn_GetMsg;
	private Button btn_Ok;
	private Button btn_Cancel;
	private TextView tv_orgPhone;
	private EditText et_NewPhone;
	private EditText et_Msg;
	/**
	 * newPhoneNum holds the number the last code was requested for. Confirmation compares the
	 * field against it, so a code is only accepted for the number it was requested for.
	 */
	String phoneNum;String newPhoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName,"layout","umspay_modify_phone"));
		Info.currentContext=ModifyPhone.this;
		Info.currentActivity=ModifyPhone.this;
		btn_esc=(Button)findViewById(Utils.getResourceId(Utils.packageName,"id","esc"));
		btn_esc.setOnClickListener(this);
		btn_GetMsg=(Button)findViewById(Utils.getResourceId(Utils.packageName,"id","btn_getmsg"));
		btn_GetMsg.setOnClickListener(this);
		btn_Ok=(Button)findViewById(Utils.getResourceId(Utils.packageName,"id","ig_btn_icon12"));
		btn_Ok.setOnClickListener(this);
		btn_Cancel=(Button)findViewById(Utils.getResourceId(Utils.packageName,"id","ig_btn_icon13"));
		btn_Cancel.setOnClickListener(this);
		tv_orgPhone=(TextView)findViewById(Utils.getResourceId(Utils.packageName,"id","tv_oraginal_phone"));
		phoneNum=UmsInfoClass.umsLogIn.getLoginName();
		// Masks the middle digits, e.g. 13812345678 becomes "138" + "****" + "5678". The login
		// name must have at least four characters for the substrings.
		tv_orgPhone.setText(phoneNum.substring(0,3)+"****"+phoneNum.substring(phoneNum.length()-4,phoneNum.length()));
		et_NewPhone=(EditText)findViewById(Utils.getResourceId(Utils.packageName,"id","et_new_phone"));
		et_Msg=(EditText)findViewById(Utils.getResourceId(Utils.packageName,"id","et_message"));
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==Utils.getResourceId(Utils.packageName,"id","esc")||v.getId()==Utils.getResourceId(Utils.packageName,"id","ig_btn_icon13")){
			// Both the escape and the cancel buttons leave through the default back handling.
			super.onBackPressed();
		}else if (v.getId()==Utils.getResourceId(Utils.packageName,"id","btn_getmsg")) {
			newPhoneNum=et_NewPhone.getText().toString();//输入的手机号

			// Requires 11 digits starting with 1 and a listed second digit, e.g. 13912345678
			// matches while 12912345678 and 1391234567 do not.
			String check = "^(1[3,4,5,8])\\d{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(newPhoneNum);
			if(matcher.matches()){
				UmsGlobalInfo.bt.getRunTime(btn_GetMsg);
				// The old code is cleared so that a code typed for an earlier number is not
				// submitted after a new request.
				et_Msg.setText("");
				AsyncNote an=new AsyncNote(newPhoneNum, "01");
				an.execute();
			}else{
				Toast.makeText(this,"请输入有效的手机号码!",Toast.LENGTH_SHORT).show();
			}
		}else if (v.getId()==Utils.getResourceId(Utils.packageName,"id","ig_btn_icon12")) {
			String check = "^(1[3,4,5,8])\\d{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(et_NewPhone.getText().toString());
			if(matcher.matches()){//手机号码有效
				// Info.noteflag is shared state that this class reads but never sets. The checks
				// run in order: valid number, code requested, number unchanged since the request,
				// and code matches.
				if(Info.noteflag){//已经请求过短信验证码
					if(et_NewPhone.getText().toString().equals(newPhoneNum)){//手机号码未修改
						// The typed code is hashed with Utils.Md5Encode and compared with the
						// value held in UmsInfoClass.umsNote. No reset request starts until they
						// agree, and the plain code is then passed to the reset task.
						if(Utils.Md5Encode(et_Msg.getText().toString()).equals(UmsInfoClass.umsNote.getMobileMac())){
							AsyncResetPhone asrp=new AsyncResetPhone(UmsInfoClass.umsLogIn.getLoginNum(), et_NewPhone.getText().toString(), et_Msg.getText().toString());
							// Setting changeUI before execute lets the task call UpUi on this
							// activity once the reset is done.
							asrp.changeUI=this;
							asrp.execute();
						}else{
							Toast.makeText(Info.currentContext, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(Info.currentContext, "手机号码已修改,请重新获取短信验证码！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(Info.currentContext, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(Info.currentContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void UpUi() {
		// Rereads the login name and shows it in full, unlike the masked form set in onCreate.
		phoneNum=UmsInfoClass.umsLogIn.getLoginName();//返回更新后的手机号
		tv_orgPhone.setText(phoneNum);
	}

}
