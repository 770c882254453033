/*
 * Builds the order form for one product: it reads the unit price, titles, product id and delivery
 * type from the launching intent, lets the user pick a quantity and optionally spend coins, and
 * posts the order. totalMoney (unit price times quantity, rounded to cents) and nbEMoney (coins
 * divided by 100) are shared by every listener, and the amount shown in pay is always totalMoney
 * minus nbEMoney. The quantity buttons, the quantity watcher and the coin watcher each recompute
 * these values. The coin input filter, installed once the point lookup returns, rejects edits
 * above the owned points or the total in cents. When the create call succeeds, the activity opens
 * the payment screen with the new order id and closes itself.
 */
package zju.cst.nnkou.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.CommitOrderResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.pay.PayOrderActivity;

public class CommitOrderActivity extends BaseActivity{
	private TextView price;
	private TextView prices;
	private TextView add;
	private TextView minus;
	private TextView storeTV;
	private TextView productTv;
	/**
	 * Unit price from the intent, never changed after onCreate.
	 */
	private double money;
	private EditText count;
	private EditText name;
	private EditText address;
	private EditText code;
	private EditText tel;
	private LinearLayout express;
	/**
	 * Unit price times quantity, rounded to two decimals; 0 while the quantity field is empty.
	 */
	private double totalMoney;
	private Button commit;
	private TextView pay;
	private TextView nb_money;
	private EditText nb_num;
	private TextView haveNB;
	/**
	 * Money value of the coins entered, at 100 coins per currency unit, so 2500 coins give 25.0.
	 */
	private double nbEMoney;
	private CheckBox useNB;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0.01 when the launching intent carries no price extra.
		money = this.getIntent().getDoubleExtra("price",0.01);
		useLayout(R.layout.order_commit);
		// Starts the point lookup at once; the coin field gets its limiting filter only when this
		// task succeeds.
		new GetNBNumTask().execute();
		
		// Caps the quantity at three characters; the toast fires when the field is already full
		// and more text arrives, and LengthFilter still drops the extra input.
		InputFilter[] filters={new InputFilter.LengthFilter(3){
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            if(source.length()>0&&dest.length()==3){
	                Toast.makeText(CommitOrderActivity.this, "最多支持三位数字", Toast.LENGTH_SHORT).show();
	            } 
	            return super.filter(source, start, end, dest, dstart, dend);
	        }
	    }};
	    count.setFilters(filters);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		this.price = (TextView)this.findViewById(R.id.price);	
		this.prices = (TextView)this.findViewById(R.id.prices);
		this.add = (TextView)this.findViewById(R.id.add);
		this.minus =(TextView)this.findViewById(R.id.minus);
		this.storeTV =(TextView)this.findViewById(R.id.storeTitle);
		this.productTv =(TextView)this.findViewById(R.id.productTitle);
		this.count = (EditText)this.findViewById(R.id.count);
		this.name = (EditText)this.findViewById(R.id.nametext_content);
		this.address = (EditText)this.findViewById(R.id.addrtext_content);
		this.code = (EditText)this.findViewById(R.id.codetext_content);
		this.tel = (EditText)this.findViewById(R.id.teltext_content);
		this.express = (LinearLayout)this.findViewById(R.id.fp);
		this.commit=(Button)this.findViewById(R.id.commit);
		this.pay = (TextView)this.findViewById(R.id.pay);
		this.nb_num=(EditText)this.findViewById(R.id.nb_num_et);
		this.nb_money=(TextView)this.findViewById(R.id.nb_money_tv);
		this.haveNB=(TextView)this.findViewById(R.id.have_nb);
		this.useNB=(CheckBox)this.findViewById(R.id.checkbox_nb);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		this.title.setText("提交订单");
		this.rl_left.setVisibility(View.VISIBLE);
		this.price.setText("￥"+money);
		this.pay.setText("￥"+money);
		// A title extra replaces the fixed screen title; the same extra also fills the product
		// label below.
		if(this.getIntent().getStringExtra("title")!=null){
			this.title.setText(this.getIntent().getStringExtra("title"));
		}
		this.count.setText("1");
		this.prices.setText("￥"+money);
		this.totalMoney=money;
		productTv.setText(this.getIntent().getStringExtra("title"));
		storeTV.setText(this.getIntent().getStringExtra("storeTitle"));
		if(this.getShareData()!=null){
			if(this.getShareData().getPhone()!=null){
				tel.setText(this.getShareData().getPhone());
			}
		}
		// Type 0, the default, hides the delivery block; only type 1 sends the name, address,
		// postcode and phone fields on commit.
		if(this.getIntent().getIntExtra("type", 0)==0){
			this.express.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindListener() {
		super.bindListener();
		useNB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The coin field is editable only while the box is checked; unchecking clears it
				// and restores the full total.
				nb_num.setEnabled(isChecked);
				if(!isChecked){
					nbEMoney=0.0;
					nb_num.setText("");
					nb_money.setText("(可抵用0元)");
					pay.setText("￥"+
							new DecimalFormat("0.##").format(totalMoney-nbEMoney));
				}
			}
			
		});
		nb_num.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty coin text is read as a number of coins and divided by 100, so 350
				// coins show 3.5 and reduce a total of 12.5 to 9.
				if(!nb_num.getText().toString().equals("")){
					String nb_money_text=new DecimalFormat("0.##")
					.format(Double.parseDouble(nb_num.getText().toString())/100);
					nb_money.setText("(可抵用"+nb_money_text+"元)");
					nbEMoney=Double.parseDouble(nb_num.getText().toString())/100;
					pay.setText("￥"+
							new DecimalFormat("0.##").format(totalMoney-nbEMoney));
				}
				else
				{
					nb_money.setText("(可抵用0元)");
					nbEMoney=0.0;
					// Printed without DecimalFormat, so a total of 37.5 shows as it is stored.
					pay.setText("￥"+totalMoney);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		minus.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!count.getText().toString().equals("")){
					int num=Integer.parseInt(count.getText().toString());
					// The quantity never goes below 1 through this button; reaching 1 turns the
					// minus button gray.
					if(num>1){
						count.setText(""+(num-1));
						if(num==2){
							minus.setBackgroundResource(R.drawable.minus_gray);
						}
						prices.setText("￥"+ 
								new DecimalFormat("0.##").format(money*(num-1)));
						// Rounds to cents through Math.round, so a price of 0.1 times 3, which is
						// 0.30000000000000004 in double arithmetic, is stored as 0.3.
						totalMoney = Math.round(money*(num-1)*100)/100.0;
						pay.setText("￥"+
								new DecimalFormat("0.##").format(totalMoney-nbEMoney));
					}
				}
			}
			
		});
		add.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty field is reset to 1 rather than incremented, and the count watcher then
				// recomputes the totals.
				if(count.getText().toString().equals("")){
					count.setText("1");
				}
				else{
					int num=Integer.parseInt(count.getText().toString());
					count.setText((num+1)+"");
					// Leaving 1 makes decrementing possible again, so the minus button turns
					// green.
					if(num==1){
						minus.setBackgroundResource(R.drawable.minus_green);
					}
					prices.setText("￥"+
							new DecimalFormat("0.##").format(money*(num+1)));
					totalMoney = Math.round(money*(num+1)*100)/100.0;
					pay.setText("￥"+
							new DecimalFormat("0.##").format(totalMoney-nbEMoney));
				}
			}
			
		});
		// Runs on every change to the quantity, including the setText calls from the two buttons,
		// so totals are recomputed there as well.
		count.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int lengthAfter) {
				// With quantity 3 at a unit price of 12.5, prices and totalMoney become 37.5 and
				// pay shows 37.5 minus the coin value.
				if(!count.getText().toString().equals("")){
					prices.setText("￥"+new DecimalFormat("0.##")
					.format(money*Integer.parseInt(count.getText().toString())));
					totalMoney = Math.round(money*Integer.parseInt(count.getText().toString())*100)/100.0;
					pay.setText("￥"+
							new DecimalFormat("0.##").format(totalMoney-nbEMoney));
					// Coins worth more than the new total are dropped, as the coin filter refuses them
					if(nbEMoney>totalMoney){
						Toast.makeText(CommitOrderActivity.this, "此次共需支付￥"+totalMoney, Toast.LENGTH_SHORT).show();
						nb_num.setText("");
					}
					if(Integer.parseInt(count.getText().toString())>1){
						minus.setBackgroundResource(R.drawable.minus_green);
					}
					if(Integer.parseInt(count.getText().toString())==1){
						minus.setBackgroundResource(R.drawable.minus_gray);
					}
				}
				else{
					// An empty quantity zeroes totalMoney, which also makes the coin filter refuse
					// any positive coin count until a quantity is entered.
					minus.setBackgroundResource(R.drawable.minus_gray);
					prices.setText("￥0");
					pay.setText("￥0");
					totalMoney=0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		commit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The quantity must be present before anything is sent.
				if(count.getText().toString().equals("")){
					showMessage("商品数量不能为空");
					return;
				}
				String nbNumText=nb_num.getText().toString();
				// When coins are enabled, at least 2000 must be entered; an empty field counts as
				// too few.
				if(useNB.isChecked()){
					if(nbNumText.equals("")){
						showMessage("牛币2000起用");
						return;
					}
					else if(Integer.parseInt(nbNumText)<2000){
						showMessage("牛币2000起用");
						return;
					}
				}
				new CommitOrderTask().execute();
			}
			
		});
	}
	

	/**
	 * Posts the order and moves on to payment; dialog id 1 is shown before the request and removed
	 * when the result arrives.
	 */
	class CommitOrderTask extends AsyncTask<Void, Void, CommitOrderResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected CommitOrderResult doInBackground(Void... params) {
			// Read again here so the delivery fields are sent only for type 1, matching the hidden
			// block in bindUI.
			int type = CommitOrderActivity.this.getIntent().getIntExtra("type", 0);
			String url = "http://mapi.shop.example/android";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.order.createOrder");
			map.put("uid", CommitOrderActivity.this.getShareData().getUid());
			map.put("eticketId", CommitOrderActivity.this.getIntent().getIntExtra("id", 0));
			map.put("num", count.getText().toString());
			map.put("type", type);
			// The coin count goes out as the field's text, empty when coins are unchecked.
			map.put("nbNum", nb_num.getText());
			if(type==1){
				map.put("contact", name.getText().toString());
				map.put("address", address.getText().toString());
				map.put("postcode", code.getText().toString());
				map.put("tel", tel.getText().toString());
			}
			return HttpHelper.getInstance().doHttpPost(url, map, CommitOrderResult.class);
		}

		@Override
		protected void onPostExecute(CommitOrderResult result) {
			CommitOrderActivity.this.removeDialog(1);
			// A null result is treated as a network failure, and error code 1000 as success.
			if(result==null){
				CommitOrderActivity.this.showNetworkError();
			}else if(result.getError()==1000){
				Intent intent = new Intent(CommitOrderActivity.this, PayOrderActivity.class);
				Bundle bundle = new Bundle();
				// The payment screen receives only the order id, and this screen finishes so back
				// navigation skips the submitted form.
				bundle.putLong("orderId", result.getOrderId());
				intent.putExtras(bundle);
				CommitOrderActivity.this.startActivity(intent);
				CommitOrderActivity.this.finish();
			}else{
				CommitOrderActivity.this.showMessage("提交订单失败");
			}
		}
		
	}
	
	/**
	 * Fetches the user's coin balance, shows it, and installs the coin filter bound to that
	 * balance.
	 */
	class GetNBNumTask extends AsyncTask<Void, Void, BaseResult>{

		@Override
		protected BaseResult doInBackground(Void... arg0) {
			String url = "http://mapi.shop.example/android";
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("method","nnkou.u.point");
			map.put("uid", CommitOrderActivity.this.getShareData().getUid());
			return HttpHelper.getInstance().doHttpPost(url, map, BaseResult.class);
		}

		@Override
		protected void onPostExecute(final BaseResult result) {
			super.onPostExecute(result);
			if(result==null){
				CommitOrderActivity.this.showNetworkError();
			}else{
				if(1000==result.getError()){
					// The displayed balance and the filter limit below both come from the same
					// result.getPoint() value.
					haveNB.setText("您目前拥有" + result.getPoint()+"个牛币");
					// Accept only digits, capped by the owned points and the order total in cents
					InputFilter[] filters={new InputFilter.AllCaps(){
				        @Override
				        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				        	Log.v("filter", source.toString()+" "+dest.toString());
				        	int num = 0;
				        	// Rebuilds the text as it would be after the edit; typing 0 after 25
				        	// gives 250, and deleting everything gives an empty string that parses
				        	// to nothing and leaves num at 0.
				        	String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
				        			+ dest.subSequence(dend, dest.length());
				            try {
				            	num = Integer.parseInt(text);
				            } catch (Exception e) {
				            	// Non-numeric text is refused with a toast, but an empty result is
				            	// let through so the field can be cleared.
				            	if(!text.equals(""))
				            	{
				            		Toast.makeText(CommitOrderActivity.this, "只能输入数字", Toast.LENGTH_SHORT).show();
				            		return "";
				            	}
				            } 
				            // With 200 points owned, 250 is refused; with a total of 2.0, anything
				            // above 200 coins is refused by the next check.
				            if(num>result.getPoint()){
				            	Toast.makeText(CommitOrderActivity.this, "对不起，您剩下的牛币数量为"+result.getPoint(), Toast.LENGTH_SHORT).show();
				            	return "";
				            }
				            else if(num>totalMoney*100){
				            	Toast.makeText(CommitOrderActivity.this, "此次共需支付￥"+totalMoney, Toast.LENGTH_SHORT).show();
				            	return "";
				            } 
				            // Accepted input goes to AllCaps, which leaves digits as they are.
				            return super.filter(source, start, end, dest, dstart, dend);
				       }}};
				       CommitOrderActivity.this.nb_num.setFilters(filters);
				}
			}
		}
		
	}
}
