/*
 * Phone-number verification screen: on bind it fetches the user's stored mobile number to prefill
 * the field. The user then requests an SMS code, which starts a 60-second resend countdown, and
 * finally submits the code to verify it. All three server calls are AsyncTasks posting to the same
 * endpoint through HttpHelper with the uid from getShareData(), and each treats an error value of
 * 1000 as success. The base class runs populateUI (view lookup), then bindUI (initial state,
 * prefill task, timer), then bindListener (click handlers), so the views and the timer exist
 * before any click can use them.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.VerifyMbl;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class VerifyTelActivity extends BaseActivity {
	
	private static final int LOG_IN_NOR = 0;
 
	private EditText mTelEdt,mCodeEdt;
	private Button mCodeBtn,mRegBtn,mReCodeBtn;
	private TextView mVerifyMsg;
	private LinearLayout mVerifyLayout;
	/**
	 * Read from the "isReg" intent extra in bindUI and only used there to decide whether
	 * mVerifyMsg is made visible.
	 */
	private boolean mIsReg = false;
	/**
	 * Shared by both send-code buttons: created once in bindUI and restarted by every click that
	 * passes the phone-number check, which also disables mReCodeBtn until the countdown nearly
	 * ends.
	 */
	CountDownTimer timer;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.verify_tel);
	}
    @Override
    public void populateUI() {
	    super.populateUI();
	    mTelEdt = (EditText)findViewById(R.id.tel_edt);
	    mCodeEdt = (EditText)findViewById(R.id.code_edt);
	    mCodeBtn = (Button)findViewById(R.id.code_btn);
	    mRegBtn = (Button)findViewById(R.id.register_btn);
	    mVerifyMsg = (TextView)findViewById(R.id.verify_msg);
	    mReCodeBtn = (Button)findViewById(R.id.recode_btn);
	    mVerifyLayout = (LinearLayout)findViewById(R.id.verify_layout);
    }
    @Override
    public void bindUI() {
        super.bindUI();
        rl_left.setVisibility(View.VISIBLE);
        title.setText("手机认证");
        mCodeBtn.setVisibility(View.VISIBLE);
        // Extras are optional; without them mIsReg stays false, but mVerifyMsg keeps whatever
        // visibility the layout gives it.
        Bundle data = getIntent().getExtras();
        if(data!=null){
        	mIsReg = data.getBoolean("isReg");
        	if(!mIsReg)
        	mVerifyMsg.setVisibility(View.VISIBLE);
        }
        // Prefill only: a null or non-1000 response leaves the phone field untouched and shows no
        // message.
        new AsyncTask<Object, Void, VerifyMbl>(){
			@Override
			protected VerifyMbl doInBackground(Object... params) {
			
				HashMap<String, Object> p = new HashMap<String,Object>();
				p.put("method", "nnkou.u.getMbl");
				p.put("uid", params[0]);
				return HttpHelper.getInstance().doHttpPost("http://mapiv2.example/android", p, VerifyMbl.class);
			}
			protected void onPostExecute(VerifyMbl result) {
				super.onPostExecute(result);
				if(result!=null){
					if(1000 == result.getError()){
						mTelEdt.setText(result.getMobile());
					}
				}
			}
        }.execute(getShareData().getUid());
        timer=new CountDownTimer(60000, 1000) {
        				public void onFinish() {
        					timer.cancel();
		            	}
        				public void onTick(long millisUntilFinished) {
        					if (millisUntilFinished!=0) {
        						// Splits the remaining time into days, hours, minutes and seconds;
        						// with a 60 s timer only seconds are ever nonzero. For example,
        						// 45000 ms gives allSecond 45, day/hour/minute 0 and secound 45,
        						// which is shown as "重发验证码(45')".
        						int allSecond = (int)millisUntilFinished/1000;
        						int day = allSecond / 60/60/24;
        						int hour = (allSecond - day*24*60*60) / 60/60;
        						int minute = (allSecond-day*24*60*60-hour*60*60) / 60;
        						int secound = (allSecond-day*24*60*60-hour*60*60-minute*60);
        						// The resend button is re-enabled on the tick where one second or
        						// less remains, because onFinish only cancels the timer and never
        						// touches the button.
        						if(secound<=1){
        							mReCodeBtn.setText("重发验证码");
        	        				mReCodeBtn.setEnabled(true);
        	        			}else{
        	        				mReCodeBtn.setText("重发验证码("+secound+"')");
        	        			}
        	       			 	
        			  		}
    	   			}
    			};
	}
    @Override
    public void bindListener() {
	    super.bindListener();
	    mCodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String tel = mTelEdt.getText().toString();
				if(!TextUtils.isEmpty(tel)){
					// Only an 11-character trimmed value passes; an empty field is caught by the
					// outer check, and whitespace-only input passes isEmpty but fails this length
					// test.
					if(tel.trim().length()!=11){
	    				showMessage(R.string.phone_error_msg);
	    			}else{
	    				// The code request is sent and the countdown started at once, before the
	    				// server replies, so the resend button stays locked for the countdown even
	    				// if sending fails.
	    				getCodeTask();
	    				mReCodeBtn.setEnabled(false);
	    				timer.start();
	    			}
				
				}else{
					showMessage("手机号不能为空!");
				}
			}
		});
	    // Same validation and flow as the mCodeBtn handler, so the two handlers have to be changed
	    // together.
	    mReCodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String tel = mTelEdt.getText().toString();
				if(!TextUtils.isEmpty(tel)){
					if(tel.trim().length()!=11){
	    				showMessage(R.string.phone_error_msg);
	    			}else{
	    				getCodeTask();
	    				mReCodeBtn.setEnabled(false);
	    				timer.start();
	    			}
				
				}else{
					showMessage("手机号不能为空!");
				}
			}
		});
	    mRegBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String mCode = mCodeEdt.getText().toString();
				if(TextUtils.isEmpty(mCode)){
					showMessage("验证码不能为空!");
				}else{
					new AsyncTask<String, Void, VerifyMbl>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// Dialog id 2 is built by onCreateDialog; removeDialog(2) in
							// onPostExecute discards it so it is rebuilt on the next request.
							showDialog(2);
						}
						@Override
						protected VerifyMbl doInBackground(String... params) {
						
							HashMap<String, Object> p = new HashMap<String,Object>();
							p.put("method", "nnkou.u.verifyMbl");
							p.put("uid", params[0]);
							p.put("code", params[1]);
							return HttpHelper.getInstance().doHttpPost("http://mapiv2.example/android", p, VerifyMbl.class);
						}
						protected void onPostExecute(VerifyMbl result) {
							super.onPostExecute(result);
							removeDialog(2);
							if(result!=null){
								if(1000 == result.getError()){
									// On success the returned mobile is saved through
									// saveShareData (the other fields are passed as null or 0) and
									// RESULT_OK goes back to the caller; a 1000 response without a
									// mobile leaves the screen open with no message.
									if(result.getMobile()!=null){
										saveShareData(null, null, null, result.getMobile(), null, null, 0, null);
										setResult(RESULT_OK);
										finish();
									}
								}else{
									showMessage("验证码有误!");
								}
							}else{
								showNetworkError();
							}
						}
					}.execute(getShareData().getUid()+"",mCode);
				}
			}
		});
    }
    /**
     * Sends the current field text as both mobile1 and mobile2, together with the uid. Success
     * hides the first send button and reveals the code-entry layout. Error 2005 is reported as the
     * number already existing, other codes as a send failure, and a null result shows a network
     * error and keeps mCodeBtn visible.
     */
    private void getCodeTask(){
    	final String tel = mTelEdt.getText().toString();
		new AsyncTask<String, Void, BaseResult>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(2);
			}
			@Override
			protected BaseResult doInBackground(String... params) {
				HashMap<String, Object> p = new HashMap<String,Object>();
				p.put("method", "nnkou.u.sendMblMsg");
				p.put("uid", params[0]);
				p.put("mobile1", params[1]);
				p.put("mobile2", params[2]);
				return HttpHelper.getInstance().doHttpPost("http://mapiv2.example/android", p, BaseResult.class);
			}
			protected void onPostExecute(BaseResult result) {
				super.onPostExecute(result);
				removeDialog(2);
				if (result != null) {
					
						if (1000 == result.getError()) {
		                	mCodeBtn.setVisibility(View.GONE);
			                mVerifyLayout.setVisibility(View.VISIBLE);
		                	showMessage(R.string.sendsuccess);
		                	
						}else if(2005 == result.getError()){
							showMessage("手机号已存在!");
						}else{
		                	showMessage(R.string.sendfail);
		                }
				} else {
					showNetworkError();
					mCodeBtn.setVisibility(View.VISIBLE);
				}
			}
		}.execute(getShareData().getUid()+"",tel,tel);
    }
    /**
     * Both known ids produce a spinner ProgressDialog that differs only in its message; any other
     * id falls through to the platform default.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressdialog = new ProgressDialog(this);
		switch (id) {
		case 1: {
			progressdialog.setMessage("注册中...");
			progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return progressdialog;
		}
		case 2: {
			progressdialog.setMessage("发送验证码中...");
			progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return progressdialog;
		}
		default:
			return super.onCreateDialog(id);
		}
	}
}
