/*
 * Shows a product detail layout whose rows open other screens. The two comment entries open the
 * comment form, the store and other-item rows open the store list, and the other-comments row
 * opens the comment list. The buy button acts only when no shared login data exists: it then asks
 * the user to log in and opens the login screen. populateUI must run before bindListener, since
 * the listeners attach to the views it finds.
 */
package zju.cst.nnkou.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.mine.LoginActivity;

public class TestProductsDetailActivity extends BaseActivity {
	private Button buy;
	private TextView mycomment;
	RelativeLayout mendianItem;
	RelativeLayout otherItem;
	RelativeLayout otherCommentItem;
	RelativeLayout myCommentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.useLayout(R.layout.express_single_many);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mycomment = (TextView) findViewById(R.id.mycomment);

		buy = (Button) findViewById(R.id.buybutton);
		mendianItem = (RelativeLayout) findViewById(R.id.mendianItem);
		otherItem = (RelativeLayout) findViewById(R.id.otherItem);
		otherCommentItem = (RelativeLayout) findViewById(R.id.otherCommentItem);
		myCommentItem = (RelativeLayout) findViewById(R.id.myCommentItem);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("产品详情");
		rl_left.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindListener() {
		super.bindListener();

		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With login data present, the tap does nothing.
				if (TestProductsDetailActivity.this.getShareData() == null) {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
			}
		});
		mycomment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent my_comment = new Intent(TestProductsDetailActivity.this,
						CommentActivity.class);
				startActivity(my_comment);
			}
		});
		mendianItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started with no extras, so ShopListActivity sends no request and shows an empty
				// list.
				Intent shoplist = new Intent(TestProductsDetailActivity.this,
						ShopListActivity.class);
				startActivity(shoplist);
			}
		});
		otherItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shoplist = new Intent(TestProductsDetailActivity.this,
						ShopListActivity.class);
				startActivity(shoplist);
			}
		});
		otherCommentItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent commentList = new Intent(TestProductsDetailActivity.this,
						CommentListActivity.class);
				startActivity(commentList);
			}
		});
		myCommentItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent my_comment = new Intent(TestProductsDetailActivity.this,
						CommentActivity.class);
				startActivity(my_comment);
			}
		});

	}
}
