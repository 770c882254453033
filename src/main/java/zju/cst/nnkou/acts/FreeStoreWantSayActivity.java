/*
 * Collects a user's message for a free-store lottery entry and posts it to the server, with name,
 * address and phone added when delivery applies. Intent extras read in onCreate supply the lottery
 * id and heading, and decide whether the delivery section is shown, checked and sent. populateUI
 * assigns the views that bindUI and bindListener use, so it must run first. A click validates the
 * input, shows dialog 1 and runs SubMitTask, which closes the activity when the server accepts the
 * entry.
 */
package zju.cst.nnkou.acts;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class FreeStoreWantSayActivity extends BaseActivity {
	private TextView actsTitle;
	private RelativeLayout peiSong;
	/**
	 * Only the exact value "1" makes checkInput require, and SubMitTask send, the contact fields.
	 * "0" hides the delivery section, and any other value, null included, leaves it visible but
	 * checks and sends only the message.
	 */
	private String isPeiSong;
	private String lotteryid;
	private EditText userSay,userName,userAddr,userTel;
	private Button submit;
	private int uid;
	private RelativeLayout relRight;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPeiSong = getIntent().getStringExtra("isPeiSong");
		lotteryid = getIntent().getStringExtra("lotteryid");
		uid = getShareData().getUid();
		useLayout(R.layout.free_store_want_tosay);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		
		relRight = (RelativeLayout)findViewById(R.id.right_relative);
		peiSong = (RelativeLayout)findViewById(R.id.peisongrel);
		if("0".equals(isPeiSong))
		{
			peiSong.setVisibility(View.GONE);
		}else{
			// These views are looked up only in this branch, so when isPeiSong is "0" they stay
			// null and are never read.
			userName = (EditText)findViewById(R.id.nametext_content);
			userAddr = (EditText)findViewById(R.id.addrtext_content);
			userTel = (EditText)findViewById(R.id.teltext_content);			
		}
		userSay = (EditText)findViewById(R.id.saytext_content);
		actsTitle =(TextView)findViewById(R.id.huodongtitle);
		submit =(Button)findViewById(R.id.submit);		
	}

	@Override
	public void bindUI() {
		super.bindUI();
		
		title.setText("想要说的话");
		// 隐藏右侧按钮
		relRight.setVisibility(View.GONE);
		// 填充活动标题
		actsTitle.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void bindListener() {
		super.bindListener();
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkInput())
				{
					showDialog(1);
					new SubMitTask().execute(0);			
				}	
			}
		});
	}
	public boolean checkInput() {
		if("1".equals(isPeiSong))
		{
			// Each field is trimmed first, so text made only of spaces counts as empty, and a
			// single empty field rejects the whole form.
			if(("").equals(userSay.getText().toString().trim())||("").equals(userTel.getText().toString().trim())||("").equals(userAddr.getText().toString().trim())||("").equals(userName.getText().toString().trim()))
			{				
				Toast.makeText(FreeStoreWantSayActivity.this, "请输入带*号的内容，方便我们与您联系~", Toast.LENGTH_SHORT).show();
				return false;				
			}				 
		} else if(("").equals(userSay.getText().toString().trim())){
				Toast.makeText(FreeStoreWantSayActivity.this, "请输入带*号的内容，方便我们与您联系~", Toast.LENGTH_SHORT).show();
				return false;				
		}
		return true;	
	}
	class SubMitTask extends AsyncTask<Object, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("method", "nnkou.nfs.wantsay");
			map.put("lotteryid", lotteryid);
			map.put("uid",uid);
			map.put("content",userSay.getText());
			// The contact fields are added under the same condition that made checkInput require
			// them.
			if("1".equals(isPeiSong))
			{
				map.put("mobile",userTel.getText());
				map.put("address",userAddr.getText());
				map.put("uname",userName.getText());
			}	
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map, BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// Dialog 1, shown by the click handler before this task started, is removed before the
			// outcome is handled.
			removeDialog(1);
			if (result != null) {				
				// Code 1000 shows a confirmation toast and closes the activity, and 1003 is
				// dropped without a message. Any other code shows a server error, and a null
				// result shows a network error; both leave the form open for another try.
				if (1000 == result.getError()) {					
					Toast.makeText(FreeStoreWantSayActivity.this, "提交成功", Toast.LENGTH_SHORT).show();	
					FreeStoreWantSayActivity.this.finish();										
				} else if (1003 == result.getError()) {
					// 不提示服务器错误
				}else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
	
	
}
