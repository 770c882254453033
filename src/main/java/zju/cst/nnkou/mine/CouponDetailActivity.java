/*
 * Coupon detail screen with a ViewPager of three inflated coupon pages. A row of dot indicators is
 * kept in step with the pages through onPageSelected and setCurrentDot. Four action rows sit
 * below: store shows a toast, share opens a choice dialog, show displays a QR code and bind card
 * leads to AddBankCard. The QR payload from getQRContent joins the coupon id, the store id, the
 * user id from getShareData and strContent with '#', then Base64-encodes it. When getShareData()
 * is null, showing the code first offers a login, and declining still shows a code whose user id
 * is "0".
 */
package zju.cst.nnkou.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.ViewPaperAdapter;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.coupon.ImageDialog;

public class CouponDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * mId and mStoreId become the first two '#'-separated fields of the QR payload.
	 */
	private int mId, mStoreId;
	private LinearLayout showrl, storerl, sharerl, bindrl;
	private ViewPaperAdapter vpAdapter;
	private ViewPager vp;
	private List<View> views;

	/**
	 * dots[i] is the indicator for page i. A disabled dot marks the current page, and currentIndex
	 * holds that page's index.
	 */
	private ImageView[] dots;
	private int currentIndex;
	private String strContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.coupon_detail);
		// initDots reads views.size(), so views must already have been built by bindUI at this
		// point. If it runs earlier, the list is still null and the call throws.
		initDots();
	}

	@Override
	public void populateUI() {
		super.populateUI();
		storerl = (LinearLayout) findViewById(R.id.btn_store);
		sharerl = (LinearLayout) findViewById(R.id.btn_share);
		showrl = (LinearLayout) findViewById(R.id.btn_show);
		bindrl = (LinearLayout) findViewById(R.id.btn_bind_card);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("101牛排");
		rl_left.setVisibility(View.VISIBLE);
		// 初始化优惠券页面列表
		LayoutInflater inflater = LayoutInflater.from(this);
		// Three copies of the same item layout give the pager three pages. The dot row therefore
		// needs at least three children.
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.listitem_coupon, null));
		views.add(inflater.inflate(R.layout.listitem_coupon, null));
		views.add(inflater.inflate(R.layout.listitem_coupon, null));

		// 初始化Adapter
		vpAdapter = new ViewPaperAdapter(views, this);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);

		// 绑定回调
		vp.setOnPageChangeListener(this);

	}

	@Override
	public void bindListener() {
		super.bindListener();
		storerl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click here only shows a long toast, centered on the screen.
				Toast toast = Toast.makeText(CouponDetailActivity.this,
						"已成功收藏到牛牛布袋", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		});

		sharerl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CouponDetailActivity.this);

				builder.setTitle("分享");
				String[] choice = new String[] { "微信好友", "新浪微博", "腾讯微博" };
				DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				builder.setItems(choice, oc);
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});

		showrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null getShareData() shows the code straight away; a null one asks the user
				// to log in first.
				if (getShareData() != null) {

					try {
						// The 400 is passed to EncodingHandler as the QR code size. A
						// WriterException is only printed, so no dialog appears in that case.
						Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
								getQRContent(), 400, CouponDetailActivity.this);
						ImageDialog qrCodeDialog = new ImageDialog(
								CouponDetailActivity.this,
								R.style.upomp_bypay_MyDialog, qrCodeBitmap,
								true);
						qrCodeDialog.show();

					} catch (WriterException e) {
						e.printStackTrace();
					}
				} else {
					AlertDialog.Builder bulder = new AlertDialog.Builder(
							CouponDetailActivity.this);
					bulder.setIcon(android.R.drawable.ic_dialog_info);
					bulder.setTitle("登录");
					bulder.setMessage("会员使用优惠券享有抽奖特权，是否登录？");
					bulder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent();
									intent.setClass(CouponDetailActivity.this,
											LoginActivity.class);
									startActivityForResult(intent, 1);
								}
							});
					bulder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the login still shows the QR code, and its payload
									// then carries "0" as the user id.
									try {
										Bitmap qrCodeBitmap = EncodingHandler
												.createQRCode(getQRContent(),
														400,
														CouponDetailActivity.this);
										ImageDialog qrCodeDialog = new ImageDialog(
												CouponDetailActivity.this,
												R.style.upomp_bypay_MyDialog,
												qrCodeBitmap, true);
										qrCodeDialog.show();

									} catch (WriterException e) {
										e.printStackTrace();
									}
								}
							});
					bulder.create().show();
				}
			}
		});

		bindrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CouponDetailActivity.this)
						.setTitle("关联银行卡")
						.setMessage("亲，去我的-关联银行卡添加银行卡")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												CouponDetailActivity.this,
												AddBankCard.class);
										startActivity(intent);
									}
								}).create().show();
			}
		});
	}

	/**
	 * Builds "mId#mStoreId#uid#strContent" and Base64-encodes its bytes in the platform default
	 * charset. Base64.DEFAULT wraps the output with line breaks, including one at the end.
	 * Example: mId 5, mStoreId 7, uid 42 and strContent "abc" give "5#7#42#abc" before encoding.
	 */
	public String getQRContent() {
		String split = "#";
		String strName = mId + split + mStoreId
				+ split
				+ (getShareData() != null ? getShareData().getUid() : "0")
				+ split;
		strName = strName + strContent;
		strName = Base64.encodeToString(strName.getBytes(), Base64.DEFAULT);
		return strName;
	}

	/**
	 * Takes the first views.size() children of R.id.ll as the dots, so that layout must hold at
	 * least that many ImageViews. Enabled means not selected: every dot starts enabled, and then
	 * the dot for page 0 is disabled.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Returns early for positions outside 0..size-1 and for the page that is already current.
		// Example: with currentIndex 0, position 2 disables dot 2, re-enables dot 0 and sets
		// currentIndex to 2.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setCurrentDot(position);
	}
}
