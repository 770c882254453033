/*
 * Shows one bound bank card, with its name, number and logo, and the coupons tied to it, and lets
 * the user delete the card. The card fields come from the "bank_code", "bank_name" and "bank_img"
 * extras. bindUI fills the header and starts GetYhqListTask for the stored uid and that card, and
 * freash repeats that fetch. GetYhqListTask sizes pages from the item count and either replaces or
 * appends adapter data, while DeleteTask removes the card on the server and returns to BindBank.
 * Dialog 1 covers list loading, and mDialog covers deletion.
 */
package zju.cst.nnkou.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.MineCouponAdapter;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.Coupons;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;
import zju.cst.nnkou.widget.PTRListView;

public class BankDetail extends BaseActivity {

		Coupons.Data[] data;
		private PTRListView list;
		private MineCouponAdapter coupon_adapter;
		private View mFooterView;
		private int uid;
		private TextView bank_name; 
		private TextView bank_code;
		private String code;
		private String name;
		private String img;
		private ImageView bank_logo;
		/**
		 * mPage is the page being shown, starting at 1; mPages is the total page count worked out
		 * from the server's item count with LIMIT items per page.
		 */
		private long mPage = 1, mPages = 0;
		private int LIMIT = 20;
		private Bundle bundle;
		private Button itemdelet;
		private TextView mNodata;
		private Dialog mDialog;
		
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The extras Bundle is read directly, so the caller must start this screen with the bank
		// extras attached.
		bundle = this.getIntent().getExtras();
		code = bundle.getString("bank_code");
		name = bundle.getString("bank_name");
		img = bundle.getString("bank_img");
		this.useLayout(R.layout.bank_detail);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		list = (PTRListView) this.findViewById(R.id.bank_yhqs_list);
		bank_name = (TextView) this.findViewById(R.id.bank_name);
		bank_code = (TextView) this.findViewById(R.id.bank_code);
		bank_logo = (ImageView) this.findViewById(R.id.bank_img);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		// uid comes from the stored login data, which must exist by the time this screen is shown.
		uid = getShareData().getUid();
		title.setText("银行卡详情");
		rl_left.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		img_right.setBackgroundResource(R.drawable.delete_white);
		coupon_adapter = new MineCouponAdapter(this, new Coupons.Data[0]);
		list.setAdapter(coupon_adapter);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);
		bank_name.setText(name);
		bank_code.setText(code);
		// ImageLoader is initialized before it loads the card logo from the img URL into
		// bank_logo.
		ImageLoader.initialize(this);
		ImageLoader.start(img, bank_logo, null, null);
	
		BankDetail.this.showDialog(1);
		new GetYhqListTask().execute(uid,code);
	}
	
	
	@Override
	public void bindListener() {
		super.bindListener();
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The delete button is found inside the pressed row, so only that row's button is
				// revealed; returning false leaves the long press unconsumed.
				itemdelet = (Button) view.findViewById(R.id.delete);
				itemdelet.setVisibility(Button.VISIBLE);
				return false; 
			}
		});
		rl_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog alertDialog = new AlertDialog.Builder(BankDetail.this).
						setTitle("确定删除").
						setMessage("您确定删除该银行卡吗？").
						setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The progress dialog is kept in mDialog so that every DeleteTask
								// outcome can dismiss it.
								mDialog = DialogFactory.creatRequestDialog(BankDetail.this, "正在加载...");
								mDialog.show();
								new DeleteTask().execute(uid,code);
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() 
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
									
							}
						}).
						create(); 
				alertDialog.show();
			}
		});
	}
	class GetYhqListTask extends AsyncTask<Object, Void, Coupons>
	{
		@Override
		protected Coupons doInBackground(Object... params) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yinshang.YhqList");
			map.put("uid", params[0]);
			map.put("cardId", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-app.example/android", map, Coupons.class);
		}

		@Override
		protected void onPostExecute(Coupons result) 
		{
			super.onPostExecute(result);
			removeDialog(1);
			mFooterView.findViewById(R.id.book_footview_p).setVisibility(
					View.GONE);
			if (result != null) {
				list.onRefreshComplete(PTRListView.REFRESH_DONE);
				if (1000 == result.getError()) {
					if (result.getData() != null && result.getData().length > 0) {
						mNodata.setVisibility(View.GONE);
						// The page count rounds up: 45 items with LIMIT 20 gives 45 / 20 = 2 with
						// remainder 5, so mPages becomes 3.
						mPages = result.getItemCount() / LIMIT;
						if (result.getItemCount() % LIMIT != 0)
							mPages = result.getItemCount() / LIMIT + 1;
						// The footer is added only once, and it is removed again when the current
						// page is the last, so no footer is left under the final page.
						if (list.getFooterViewsCount() == 0)
							list.addFooterView(mFooterView, null, false);
						if (mFooterView.getVisibility() == View.GONE)
							mFooterView.setVisibility(View.VISIBLE);
						if (mPage >= mPages) {
							if (mFooterView.getVisibility() == View.VISIBLE) {
								mFooterView.setVisibility(View.GONE);
							}
							list.removeFooterView(mFooterView);
						}
						data = result.getData();
						coupon_adapter.setUid(uid);
						coupon_adapter.setDele_where(2);
						coupon_adapter.setCardcode(code);
						// Page 1 replaces the adapter data and scrolls to the top; later pages are
						// appended and the list scrolls to the last row that was already there.
						if (mPage == 1) {
							coupon_adapter.setData(data);
							coupon_adapter.notifyDataSetChanged();
							list.setSelection(0);

						} else if (mPage <= mPages) {
							int index = coupon_adapter.getCount() - 1;
							coupon_adapter.addData(data);
							coupon_adapter.notifyDataSetChanged();
							list.setSelection(index);
						}
					} else {
						// A success reply with no rows clears the list, and the no-data label is
						// shown only on the first page.
						list.removeFooterView(mFooterView);
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						coupon_adapter.setData(new Coupons.Data[0]);
						coupon_adapter.notifyDataSetChanged();
						showNoData();
						if (mPage == 1)
						{
							mNodata.setVisibility(View.VISIBLE);
						}
					}
				}
				else if (1003 == result.getError()) 
				{
					// Error 1003 is handled like an empty result: the list is cleared and no-data
					// is shown for page 1.
					list.removeFooterView(mFooterView);
					coupon_adapter.setData(new Coupons.Data[0]);
					coupon_adapter.notifyDataSetChanged();
					showNoData();
					if (mPage == 1)
					{
						mNodata.setVisibility(View.VISIBLE);
					}
				}
				else if (result.getError() == 1002)
				{
					showMessage("输入参数有误");
					if (mPage == 1)
					{
						mNodata.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A failed request marks the pull-to-refresh as failed and steps mPage back when
				// it is above 1, so a retry handles the same page again.
				list.onRefreshComplete(PTRListView.REFRESH_FAILED);
				showNetworkError();
				if (mPage==1)
				{
					mNodata.setVisibility(View.VISIBLE);
				}
				if (mPage>1)
				{
					mPage--;
				}
			}
		}

	}
	class DeleteTask extends AsyncTask<Object, Void, BaseResult>
	{

		@Override
		protected BaseResult doInBackground(Object... params) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yinshang.DelCardNo");
			map.put("uid", params[0]);
			map.put("cardNo", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mapi.coupon-app.example/android", map, BaseResult.class);
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null) 
			{
				// Every branch dismisses mDialog before reporting. On 1000 the card list screen
				// BindBank is opened and this one finishes; 1001 shows the server's own
				// errorContent.
				if (1000==result.getError()) 
				{
					if (null != mDialog) 
					{
						mDialog.dismiss();
					}
					Toast.makeText(BankDetail.this, "删除成功", Toast.LENGTH_LONG).show();
					startActivity(BindBank.class);
					BankDetail.this.finish();
				} 
				else if (1001==result.getError()) 
				{
					if (null != mDialog) 
					{
						mDialog.dismiss();
					}
					Toast.makeText(BankDetail.this, result.getErrorContent(), Toast.LENGTH_LONG).show();
				}
				else if (1002==result.getError()) 
				{
					if (null != mDialog) 
					{
						mDialog.dismiss();
					}
					Toast.makeText(BankDetail.this, "输入参数不正确", Toast.LENGTH_LONG).show();
				}
				else 
				{
					if (null != mDialog) 
					{
						mDialog.dismiss();
					}
					showServerError();
				}
			}
			else 
			{
				// A null result is reported as a network timeout.
				if (null != mDialog) 
				{
					mDialog.dismiss();
				}
				Toast.makeText(BankDetail.this, "网络超时", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Reloads the coupon list for the same uid and card with dialog 1 shown, the same request
	 * bindUI makes; mPage is left as is, so the reply is handled as that page.
	 */
	public void freash()
	{
		showDialog(1);
		new GetYhqListTask().execute(uid,code);
	}
}
