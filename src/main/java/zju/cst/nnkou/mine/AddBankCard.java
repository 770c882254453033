/*
 * Collects a bank card number, checks its basic form, then asks the server which bank issued it. A
 * valid number starts GetBankTask, and on success the typed number, the bank name and its image go
 * to BankElement in a Bundle. The typed number is kept in strcode so the task's callback passes on
 * the exact string that was looked up.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.WhichBank;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class AddBankCard extends BaseActivity {

	private Button next;
	private EditText bankcode;
	private String strcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.useLayout(R.layout.bindbankcard);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		
		next = (Button)findViewById(R.id.next);
		bankcode = (EditText)findViewById(R.id.bankcode);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		
		rl_left.setVisibility(View.VISIBLE);
		title.setText("添加银行卡");
	}

	@Override
	public void bindListener() {
		super.bindListener();
		next.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				strcode = bankcode.getText().toString();
				// Invalid input has already shown a message inside validateProperties, so nothing
				// more happens here.
				if(!validateProperties(strcode))
				{
			    }else {
			    	new GetBankTask().execute(strcode);
				}
			}
		});
	}

	
	protected boolean validateProperties(String s)
	{
		boolean valid = false;
		if (TextUtils.isEmpty(s)) {
			showMessage("内容不能为空");
		}else if (!Character.isDigit(s.charAt(0)) || s.length()<6) {
			showMessage("输入内容格式不对");
		} else {
			valid = true;
		}
		return valid;
	}
	
	class GetBankTask extends AsyncTask<Object, Void, WhichBank>
	{
		@Override
		protected WhichBank doInBackground(Object... params) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yinshang.getBank");
			map.put("cardNo",params[0]);
			return  HttpHelper.getInstance().doHttpPost("http://mapi.coupon-app.example/android", map, WhichBank.class);
		}
		@Override 
		protected void onPostExecute(WhichBank result) 
		{
			super.onPostExecute(result);
			removeDialog(1);
			if (result != null) 
			{
				// Any error code other than 1000 is shown as an invalid card, not as a server
				// error.
				if (1000==result.getError()) 
				{
					Intent intent = new Intent(AddBankCard.this, BankElement.class);
					Bundle bundle = new Bundle();	
					bundle.putString("bank_code", strcode);
					bundle.putString("bank_name", result.getCardName());
					bundle.putString("bank_img", result.getImg());
					intent.putExtras(bundle);
					startActivity(intent);
				}else 
				{
					showMessage("银行卡无效");
				}
			} else
			{
				showNetworkError();
			}
		}
	}
}
