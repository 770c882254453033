/*
 * Shows one bank card whose number, name and image URL arrive as intent extras, and on tapping
 * commit posts the card number with the stored user id to the server in a background task. The
 * extras are read in onCreate before useLayout. populateUI must have found the views before bindUI
 * fills them, and bindListener attaches the click that starts the request. On a success code the
 * same three extras are passed on to BankDetail; every other outcome only dismisses the progress
 * dialog and shows a message.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

/**
 * 输入银行卡要素页面
 */

public class BankElement extends BaseActivity {

	private Button commit;
	private Bundle bundle;
	private TextView bank_name,bank_code;
	private ImageView bank_img;
	private String name;
	private String code;
	private String img;
	private int uid;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, because the bundle is dereferenced here without
		// a check.
		bundle = getIntent().getExtras();
		code = bundle.getString("bank_code");
		name = bundle.getString("bank_name");
		img = bundle.getString("bank_img");
		useLayout(R.layout.bank_element);
		
		
	}
	@Override
	public void populateUI() {
		super.populateUI();
		commit = (Button) findViewById(R.id.bank_commit);
		bank_img = (ImageView) findViewById(R.id.bank_img);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_code = (TextView) findViewById(R.id.bank_code);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("输入银行卡要素");
		rl_left.setVisibility(View.VISIBLE);
		
		bank_name.setText(name);
		bank_code.setText(code);
		ImageLoader.initialize(this);
		ImageLoader.start(img, bank_img, null, null);
		
		// The uid is read once here, and every later commit tap sends that same value.
		uid = getShareData().getUid();
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap creates a new dialog and keeps only the latest in mDialog, which is the
				// one onPostExecute dismisses.
				mDialog = DialogFactory.creatRequestDialog(BankElement.this, "正在加载...");
				mDialog.show();
				new BindBankTask().execute(uid,code);
			}
		});
		
	}
	
	/**
	 * Parameters are positional: params[0] is sent as the uid and params[1] as the card number,
	 * matching the execute(uid, code) call.
	 */
	class BindBankTask extends AsyncTask<Object, Void,BaseResult>{

		@Override
		protected BaseResult doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yinshang.AddCardNo");
			map.put("uid", params[0]);
			map.put("cardNo", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mapi.shop.example/android",map, BaseResult.class);
		}
		@Override
		protected void onPostExecute(BaseResult br) {
			super.onPostExecute(br);
			// A null result is treated as a network timeout rather than a server error.
			if(br!=null ){
				// Code 1000 counts as success, 1001 shows the server's own error text, 1002 shows
				// a fixed bad-input message, and any other code goes to the generic server-error
				// path; every branch dismisses the dialog first.
				if ( 1000== br.getError()) {
					if (mDialog!=null) {
						mDialog.dismiss();
					}
					Toast.makeText(BankElement.this, "银行卡添加成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(BankElement.this,BankDetail.class);
					Bundle b = new Bundle();
					b.putString("bank_code", code);
					b.putString("bank_name", name);
					b.putString("bank_img", img);
					intent.putExtras(b);
					startActivity(intent);
					
				}else if(1001 == br.getError()){
					if (mDialog!=null) {
						mDialog.dismiss();
					}
					Toast.makeText(BankElement.this, br.getErrorContent(), Toast.LENGTH_LONG).show();
				}else if(1002 == br.getError()){
					if (mDialog!=null) {
						mDialog.dismiss();
					}
					Toast.makeText(BankElement.this, "输入参数不正确", Toast.LENGTH_LONG).show();
				}else{
					if (mDialog!=null) {
						mDialog.dismiss();
					}
					showServerError();
				}
			}
			else {
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				Toast.makeText(BankElement.this, "网络超时", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
}
