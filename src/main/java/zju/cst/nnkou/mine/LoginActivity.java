/*
 * Shows the account login screen: it looks up its views, wires click handlers, checks the account
 * and password locally, then posts them on a background task and acts on the numeric error code
 * returned. A successful login stores the account, password and server fields through
 * saveShareData, sets the push alias from the stored uid and finishes with result code 1. The
 * register button is started for result with request code 1, so a result code 1 from it closes
 * this screen too; the Sina button goes through the UMSocialService set up in bindUI.
 */
package zju.cst.nnkou.mine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class LoginActivity extends BaseActivity{
	
	
	private EditText user_account;
	private EditText user_pwd;
	private ImageView forget_pwd;
	private RelativeLayout reg_bnt;
	private LinearLayout login_bnt;
	private LinearLayout sina_login;
	private LinearLayout tencent_login;
	private static final int LOG_IN_NOR = 0;	
	private UMSocialService mController;
	/**
	 * Reset to false in onPreExecute; onPostExecute treats a true value like a missing result and
	 * shows the network error.
	 */
	private boolean isCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		useLayout(R.layout.activity_login);	
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		reg_bnt = (RelativeLayout)findViewById(R.id.register_new);		
		login_bnt = (LinearLayout)findViewById(R.id.login_new);
		user_account = (EditText)findViewById(R.id.login_user_account);
		user_pwd = (EditText)findViewById(R.id.login_Password);
		sina_login = (LinearLayout)findViewById(R.id.sina_login_image);
		tencent_login = (LinearLayout)findViewById(R.id.tecent_login_image);
		forget_pwd = (ImageView)findViewById(R.id.forget_pwd);
	}

	@Override
	public void bindUI() {	
		
		title.setText("登录");
		rl_left.setVisibility(View.VISIBLE);
		// Created here because the Sina click handler calls openUserCenter on this controller.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler()); 
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		forget_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPwd.class));
				
			}
		});
		
		
		reg_bnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivityForResult(intent, 1);				
			}
		});		
		
		login_bnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validateProperties()) {
					// Five arguments are passed; doInBackground reads only indexes 0, 1 and 4, so
					// isAuto is sent as 0.
					new UserLoginTask().execute(user_account.getText().toString(),user_pwd.getText().toString(),0,0,0);
				}				
			}
		});
		
		sina_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					int flag = 1;
					mController.openUserCenter(LoginActivity.this, flag);
			}
		});
		tencent_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}	
	
	class UserLoginTask extends AsyncTask<Object, Void, BaseResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
			isCancel=false;
		}
		
		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("method", "nnkou.u.login");
			map.put("account", params[0]);
			map.put("pwd", params[1]);
			map.put("isAuto", params[4]);
			return HttpHelper.getInstance().doHttpPost("http://api.example/android", map, BaseResult.class);
	
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);	
			removeDialog(1);
					if(result!=null&&!isCancel){
						if(1000 == result.getError()) {
									showMessage(getString(R.string.login_success_msg));									
									// The account and password are read from the text fields again
									// at this point rather than taken from the task arguments; the
									// uid, mobile, tn and rights come from the response.
									saveShareData(user_account.getText().toString(), true, result.getUid(), result.getMobile(), user_pwd.getText().toString(), result.getTn(),0,result.getRights());
									if (getShareData() != null) {
										// The alias is the stored uid turned into a string by
										// concatenation, for example uid 42 becomes "42".
										JPushInterface.setAliasAndTags(LoginActivity.this, getShareData().getUid()+"", null);
									}
									setResult(RESULT_OK);	
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);																
									// This later setResult replaces RESULT_OK, so the caller sees
									// result code 1 together with this activity's own intent.
									setResult(1, getIntent());
									finish();
								} else if (1001 == result.getError()) {
									showMessage(getString(R.string.login_detail_error_msg));
								} else if (1004 == result.getError()) {
									showMessage(getString(R.string.code_error_msg));
								} else if (1002 == result.getError()) {
									showMessage(getString(R.string.login_error_msg));
								} else {
									showServerError();
								}
							}else{
								showNetworkError();
							}
						}
	}	

	private boolean validateProperties(){
		if(TextUtils.isEmpty(user_account.getText().toString())){
			Toast.makeText(this, getString(R.string.telphone_empty_msg), Toast.LENGTH_LONG).show();
		}else if (user_pwd.getText().toString().length() < 6|| user_pwd.getText().toString().length() > 12) {
			Toast.makeText(this, getString(R.string.pwd1_error_msg), Toast.LENGTH_LONG).show();
		}else {
			return true;
		}
		return false;	
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches request code 1 from the register button and result code 1, the same code a
		// successful login returns to its own caller, so a finished registration also closes this
		// screen.
		if (1 == requestCode&&1 == resultCode) {
			finish();
		}
	}

}
