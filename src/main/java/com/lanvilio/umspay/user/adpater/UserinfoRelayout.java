/*
 * Builds an in-place user info panel from the current login and lets the user replace the bound
 * phone number. The flow is: type a new number, request an SMS code (imageView1), enter the code
 * on a custom keyboard (et_yanz), then confirm (ig_btn_icon12). Confirming checks the number
 * format, that a code was fetched (Info.noteflag), that the number still equals the one the code
 * was sent to, and that the MD5 of the typed code equals UmsInfoClass.umsNote.getMobileMac(); only
 * then does it run AsyncResetPhone. That task is handed this view as IUmsChangeUI, so UpUi can
 * refresh the panel once the reset is done.
 */
package com.lanvilio.umspay.user.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.activity.ModifyPhone;
import com.lanvilio.umspay.biz.AsyncNote;
import com.lanvilio.umspay.biz.AsyncResetPhone;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserinfoRelayout extends RelativeLayout implements View.OnClickListener,
		IUmsChangeUI {
	/**
	 * Inflated with no parent; child views are looked up in it, but only the re_list subtree is
	 * attached to this layout.
	 */
	private View view;
	private RelativeLayout re_info;
	private EditText et_usernumber;
	private Button et_yanz,ig_btn_icon12,ig_btn_icon13,imageView1;
	/**
	 * The number the last SMS code was requested for; confirm compares it against the current
	 * input, so editing the number after requesting a code forces a new request.
	 */
	private String mobileNumber;
	private LinearLayout ll_yeslog;
	private ImageButton xiugaisj;
	private TextView tv_id;
	
	public UserinfoRelayout(Context context) {
		super(context);
		setView(context);
	}

	private void setView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(
				Utils.getResourceId(Utils.packageName, "layout", "umspay_userifo"),
				null);
		// Same phone pattern as used at confirm time: "1", one character from [3,4,5,8], then nine
		// digits.
		String check = "^(1[3,4,5,8])\\d{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(UmsInfoClass.umsLogIn.getLoginName());
        boolean duanxin=matcher.matches();
		tv_id = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "tv_id"));
        
		if (UmsInfoClass.umsLogIn.getLoginNum() != null) {
			String shenf = UmsInfoClass.umsLogIn.getLoginName();
			Pattern regex1 = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	        Matcher matcher1 = regex1.matcher(UmsInfoClass.umsLogIn.getLoginName());
	        boolean duanxin1=matcher1.matches();
	        // Keeps three leading and four trailing characters, e.g. "13812345678" shows as
	        // "138****5678".
	        if(duanxin||duanxin1){
	        	tv_id.setText(shenf.substring(0, 3) + "****"
						+ shenf.substring(shenf.length() - 4, shenf.length()));
	        }else{
	        	tv_id.setText(shenf);
	        }
		}
		TextView xingming = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "xingming"));
		if (UmsInfoClass.umsLogIn.getUserName() != null) {
			xingming.setText(UmsInfoClass.umsLogIn.getUserName());
		}
		TextView tv_number = (TextView) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "tv_number"));
		xiugaisj=(ImageButton) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "xiugaisj"));
		xiugaisj.setOnClickListener(this);
		// The masking keeps the first six and last two characters, e.g. "110101199001011234"
		// becomes "110101******34"; substring needs the value to be at least six characters long.
		if (UmsInfoClass.umsLogIn.getIdNo() != null
				&& !UmsInfoClass.umsLogIn.getIdNo().equals("")) {
			String shenf=UmsInfoClass.umsLogIn.getIdNo();
			tv_number.setText(shenf.substring(0, 6)+"******"+shenf.substring(shenf.length()-2, shenf.length()));
		}
		if(duanxin){
			xiugaisj.setVisibility(View.VISIBLE);
		}else{
			xiugaisj.setVisibility(View.GONE);
		}
		
		re_info = (RelativeLayout) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "re_info"));
		ll_yeslog = (LinearLayout) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "ll_yeslog"));
		ig_btn_icon13 = (Button) view.findViewById(Utils.getResourceId(Utils.packageName, "id"
				, "ig_btn_icon13"));
		ig_btn_icon13.setOnClickListener(this);
		// 输入手机号码
		et_usernumber = (EditText) view.findViewById(Utils.getResourceId(Utils.packageName,
				"id", "et_usernumber"));
		et_yanz = (Button) view.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"et_yanz"));// 验证码输入框
		et_yanz.setOnClickListener(this);
		imageView1 = (Button) view.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"imageView1"));// 获取验证码
		imageView1.setOnClickListener(this);
		
		ig_btn_icon12= (Button) view.findViewById(Utils.getResourceId(Utils.packageName, "id",
				"ig_btn_icon12"));//确认按钮
		ig_btn_icon12.setOnClickListener(this);

		// Only this subtree becomes a child of the panel, at its own content size.
		RelativeLayout re = (RelativeLayout) view.findViewById(Utils.getResourceId(
				Utils.packageName, "id", "re_list"));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(re, lp);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == Utils.getResourceId(Utils.packageName, "id", "xiugaisj")){
			Toast.makeText(Info.currentContext, "跳转", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Info.currentContext, ModifyPhone.class);
			Info.currentActivity.startActivity(intent);
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_btn_icon13")) {
		 re_info.setVisibility(View.VISIBLE);
		 ll_yeslog.setVisibility(View.GONE);
		 
		}else if(v.getId() ==Utils.getResourceId(Utils.packageName, "id", "imageView1")){//获取验证码
			// While UmsGlobalInfo.checkbutton is false, clicks on the request button are ignored
			// entirely.
			if(UmsGlobalInfo.checkbutton){
			mobileNumber = et_usernumber.getText().toString();
			// 验证手机号
			String check = "^(1[3,4,5,8])\\d{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(mobileNumber);
			if (matcher.matches()) {
				// Starts the shared countdown on the request button before sending; the code field
				// is cleared so a code for an earlier number is not reused.
				UmsGlobalInfo.bt.getRunTime(imageView1);
				et_yanz.setText("");
				// 获取短信验证码
				AsyncNote note = new AsyncNote(mobileNumber, "01");
				note.execute();
			} else {
				Toast.makeText(Info.currentContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
			}
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_btn_icon12")) {
			String check = "^(1[3,4,5,8])\\d{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(et_usernumber.getText().toString());
			if (matcher.matches()) {
				// Each nested check has its own toast, so the user learns which single step
				// failed, in the order number format, code fetched, number unchanged, code
				// correct.
				if (Info.noteflag) {// 说明已经获取短信验证码

					if (mobileNumber.equals(et_usernumber.getText().toString())) {// 手机号没有改变

						// The typed code is never sent to be checked first; it is hashed with
						// Utils.Md5Encode and compared with the value the code request stored in
						// umsNote.
						if (Utils.Md5Encode(et_yanz.getText().toString())
								.equals(UmsInfoClass.umsNote.getMobileMac())) {// 说明验证码正确

							AsyncResetPhone resetPhone = new AsyncResetPhone(
									UmsInfoClass.umsLogIn.getLoginNum(),
									et_usernumber.getText().toString(), et_yanz
											.getText().toString());
							// Set before execute so the task can call UpUi on this panel once the
							// reset finishes.
							resetPhone.changeUI = this;
							resetPhone.execute();

						} else {
							Toast.makeText(Info.currentContext, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
						}
					} else {

						Toast.makeText(Info.currentContext, "手机号码已修改,请重新获取短信验证码！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Info.currentContext, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Info.currentContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}
		}else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "et_yanz")) {
				// Hides the system keyboard for this window and opens the app's own keyboard
				// dialog bound to the et_yanz view and its id, titled as the SMS code field.
				Info.jianpanps=false;
				InputMethodManager imm = (InputMethodManager) Info.currentContext
						.getSystemService(Info.currentContext.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_yanz.getWindowToken(), 0);
				Utils.PswKeyBoard(
						Info.currentActivity,
						view.findViewById(Utils.getResourceId(Utils.packageName, "id",
								"et_yanz")),
						Utils.getResourceId(Utils.packageName, "id", "et_yanz"),
						6,
						false,
						null,
						null,
						"短信验证码",
						Utils.getResourceId(Utils.packageName, "style",
								"umspay_upomp_bypay_MyDialog"),
						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_keyboard_dialog"));
		}

	}
	@Override
	public void UpUi() {
		// Shows the new number unmasked, then switches the same two blocks as the ig_btn_icon13
		// click: re_info visible, ll_yeslog gone.
		tv_id.setText(mobileNumber);
		re_info.setVisibility(View.VISIBLE);
		ll_yeslog.setVisibility(View.GONE);
	}

}
