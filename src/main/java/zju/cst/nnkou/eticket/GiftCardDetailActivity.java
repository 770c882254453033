/*
 * Shows the detail screen for one gift card and lets a logged-in user comment on it, list its
 * stores, collect it or buy it. bindUI reads the item id, type and title from the launching
 * intent, shows progress dialog 1 and starts GetGiftCardDetailTask, whose result fills the views
 * and stores the price, title and store title in fields. CheckMobileTask later reads those fields
 * when the buy button is pressed, so an order can only be built after the detail request has
 * succeeded. Every network task posts a method name and parameters through HttpHelper and switches
 * on the returned error code in onPostExecute.
 */
package zju.cst.nnkou.eticket;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.StoreInfo;
import zju.cst.nnkou.bean.VerifyMbl;
import zju.cst.nnkou.bean.YhqIsCollect;
import zju.cst.nnkou.coupon.CommentActivity;
import zju.cst.nnkou.coupon.CommentListActivity;
import zju.cst.nnkou.coupon.ShopListActivity;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.home.BaseApplication;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.mine.VerifyTelActivity;
import zju.cst.nnkou.order.CommitOrderActivity;

public class GiftCardDetailActivity extends BaseActivity {
	private RelativeLayout mendianItem,myCommentItem,otherCommentItem;
	private TextView price,productdetail,shopname,productdate,buynumber,mendian,priductdetail;
	private Button buybutton;
	/**
	 * Stays null until the detail response carries a price; CheckMobileTask checks for null before
	 * parsing it into the order bundle.
	 */
	private String sprice;
	/**
	 * Defaults to 0 when the intent has no "type" extra, and is forwarded unchanged to the order
	 * screen.
	 */
	private int type=0;
	private String stitle;
	private LinearLayout btn_share,btn_store;
	private ImageView peisong;
	/**
	 * Taken from the "id" extra; the comment, shop-list and collect actions all send this value,
	 * so it is 0 if the screen was opened without extras.
	 */
	private int mId;
	private String originalPrice,content,buyedNum,startDate,finishDate;
	private String is_anytime_supported,is_overtime_supported,storeTitle;
	private int storeNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.express_single_many);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		// The listeners and the detail task write through these references, so they must be looked
		// up before either runs.
		price = (TextView) findViewById(R.id.price);
		productdetail = (TextView) findViewById(R.id.productdetail);
		shopname = (TextView) findViewById(R.id.shopname);
		productdate = (TextView) findViewById(R.id.date);
		buynumber = (TextView) findViewById(R.id.buynumber);
		mendian = (TextView) findViewById(R.id.mendian);
		priductdetail = (TextView) findViewById(R.id.priductdetail);
		otherCommentItem = (RelativeLayout) findViewById(R.id.otherCommentItem);
		myCommentItem = (RelativeLayout) findViewById(R.id.myCommentItem);
		mendianItem = (RelativeLayout) findViewById(R.id.mendianItem);
		peisong = (ImageView) findViewById(R.id.peisong);
		btn_store = (LinearLayout) findViewById(R.id.btn_store);
		btn_share = (LinearLayout) findViewById(R.id.btn_share);
		buybutton = (Button) findViewById(R.id.buybutton);
	}
	
	@Override
	public void bindUI() {
		// The fixed label shows only when there are no extras; otherwise it is replaced by the
		// "title" extra a few lines down.
		title.setText("礼品卡");
		rl_left.setVisibility(View.VISIBLE);
		super.bindUI();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mId = bundle.getInt("id");
			type = bundle.getInt("type",0);
			title.setText(bundle.getString("title"));
			// This dialog is dismissed by GetGiftCardDetailTask.onPostExecute on every outcome,
			// including network failure.
			showDialog(1);
			new GetGiftCardDetailTask().execute(mId);
		}
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		myCommentItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null getShareData() is the logged-out test used by every guarded action here;
				// those users get a prompt and the login screen instead.
				if (getShareData() != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", mId);
					Intent intent = new Intent(GiftCardDetailActivity.this,CommentActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
				
			}
		});
		otherCommentItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mId);
				Intent intent = new Intent(GiftCardDetailActivity.this,CommentListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mendianItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mId);
				// Passes the same method name as the detail request, so the shop list can query
				// the stores for this item.
				bundle.putString("method", "nnkou.eticket.detail");
				Intent intent = new Intent(GiftCardDetailActivity.this,ShopListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getShareData() != null) {
					// The collect task reads params[0] as the item id and params[1] as the user
					// id, so the argument order matters.
					new YhqCollectTask().execute(mId, getShareData().getUid());
				} else {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getShareData() == null) {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
		buybutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getShareData()!=null) {
					System.out.println("========================");
					// Buying first asks the server whether the user's phone is verified; the order
					// screen opens only from that task's result.
					new CheckMobileTask().execute();
				}else {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
	}
	
	
	class CheckMobileTask extends AsyncTask<Void, Void, VerifyMbl>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected VerifyMbl doInBackground(Void... params) {
			HashMap<String, Object> parameter = new HashMap<String, Object>();
			parameter.put("method", "nnkou.u.isVerifyMbl");
			// Login was checked at click time, and getShareData() is read again here on the
			// background thread.
			parameter.put("uid", getShareData().getUid());
			
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", parameter, VerifyMbl.class);
		}
		
		@Override
		protected void onPostExecute(VerifyMbl result) {
			removeDialog(1);
			// Checks run in a fixed order: no response means a network error, then a missing price
			// means no data, and only error code 1000 continues; any other code leaves the screen
			// unchanged.
			if (result == null) {
				showNetworkError();
			} else if (sprice == null) {
				// The detail never came with a price, so there is nothing to order
				showNoData();
			} else if (result.getError() == 1000) {
				// Only the string "1" counts as verified; any other value sends the user to bind a
				// phone number first.
				if (result.getIsVerifyMbl().equals("1")) {
					Bundle b=new Bundle();
					// The price string is parsed here, for example "25.50" becomes 25.5; a
					// non-numeric price would throw NumberFormatException.
					b.putDouble("price",Double.parseDouble(sprice));
					b.putInt("type", type);
					// Reads the same "id" extra that bindUI stored in mId, so both give the same
					// value.
					b.putInt("id", getIntent().getIntExtra("id", 0));
					b.putString("title", stitle);
					b.putString("storeTitle", storeTitle);
					startActivity(CommitOrderActivity.class,b);
				}
				else {
					showMessage("为方便您获取验证码，请先绑定手机号");
					startActivity(VerifyTelActivity.class);
				}
			}
		}
	}
	
	class GetGiftCardDetailTask extends AsyncTask<Integer, Void, StoreInfo> {
		@Override
		protected StoreInfo doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.eticket.detail");
			map.put("id", params[0]);
			// The user's longitude and latitude are sent with the request, taken from fields on
			// the application object.
			BaseApplication app = (BaseApplication) getApplication();
			map.put("lng", app.lng);
			map.put("lat", app.lat);
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map, StoreInfo.class);
		}
		@Override
		protected void onPostExecute(StoreInfo result) {
			super.onPostExecute(result);
			removeDialog(1);
			if (result != null) {
				if (1000 == result.getError()) {
					// Each field is overwritten only when the response supplies it, so a missing
					// value keeps whatever the field already held.
					if (result.getPrice()!=null) {
						sprice=result.getPrice();
					}
					if (result.getOriginalPrice()!=null) {
						originalPrice = result.getOriginalPrice();
					}
					if (result.getTitle()!=null) {
						stitle=result.getTitle();
					}
					if (result.getStartDate()!=null) {
						startDate=result.getStartDate();
					}
					if (result.getFinishDate()!=null) {
						finishDate = result.getFinishDate();
					}
					if (result.getContent() != null) {
						content = result.getContent();
					}
					if (result.getBuyedNum()!=null) {
						buyedNum = result.getBuyedNum();
					}
					if (result.getIs_anytime_supported()!=null) {
						is_anytime_supported = result.getIs_anytime_supported();
					}
					if (result.getIs_overtime_supported()!=null) {
						is_overtime_supported = result.getIs_overtime_supported();
					}
					if (result.getStoreTitle()!=null) {
						storeTitle = result.getStoreTitle();
					}
					// The store count comes from the response's item count and is shown in the
					// store row; for example, 3 produces "可使用门店（3家）".
					storeNum = result.getItemCount();
					price.setText("￥"+sprice+"  ");
					productdetail.setText("￥"+originalPrice);
					// The original price is drawn struck through, next to the current price set
					// just above.
					productdetail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					shopname.setText(stitle);
					productdate.setText("有效期:"+startDate+"至"+finishDate);
					buynumber.setText("购买:"+buyedNum+"人");
					mendian.setText("可使用门店（"+storeNum+"家）");
					priductdetail.setText(content);
					// The delivery icon is always hidden for gift cards.
					peisong.setVisibility(View.GONE);
				} else if (1003 == result.getError()) {
					showNoData();
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}
	}

	/**
	 * Asks whether the user has already collected the item; it starts YhqCollectTask only when
	 * getIsCollect() is not 1, so the collect request follows the check.
	 */
	class GetIsCollectTask extends AsyncTask<Integer, Void, YhqIsCollect>{

		@Override
		protected YhqIsCollect doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yhq.isCollect");
			map.put("id", params[0]);
			map.put("uid", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map, YhqIsCollect.class);
		}
		
		@Override
		protected void onPostExecute(YhqIsCollect result) {
			super.onPostExecute(result);
			if (result != null) {
				if (1000 == result.getError()) {
					if (result.getIsCollect() == 1) {
						showMessage("该优惠券已被收藏!");
					} else {
						// Uses mId rather than params[0]; both are the same when the task is
						// started with mId.
						new YhqCollectTask().execute(mId, getShareData().getUid());
					}
				} else if (1003 == result.getError()) {
					showNoData();
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}
	}
	
	class YhqCollectTask extends AsyncTask<Integer, Void, YhqIsCollect>{

		@Override
		protected YhqIsCollect doInBackground(Integer... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.yhq.collect");
			map.put("id", params[0]);
			map.put("uid", params[1]);
			// The collect request always sends type 1 along with the item and user ids.
			map.put("type", 1);
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map, YhqIsCollect.class);
		}
		
		@Override
		protected void onPostExecute(YhqIsCollect result) {
			super.onPostExecute(result);
			if (result != null) {
				// Codes 1000 and 1001 both report success with the same message; 1003 shows no
				// data, and any other code shows a server error.
				if (1000 == result.getError()) {
					showMessage("收藏成功!");
				} else if (1003 == result.getError()) {
					showNoData();
				} else if (1001 == result.getError()) {
					showMessage("收藏成功!");
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}
	}
}
