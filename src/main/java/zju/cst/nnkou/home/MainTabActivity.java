/*
 * Hosts the four main screens in a TabHost, switched by a custom bar of four buttons rather than
 * the stock tab indicators. onCreate adds the home, sorts, nearby and mine activities as tabs 0 to
 * 3. Each button switches the host to its index, then restyles the bar through setCurrentTab,
 * which tracks the highlighted button in currentIndex. setmCurrentTab writes the TabHost's private
 * mCurrentTab field by reflection around the addTab calls. onResume asks the application's
 * location client for a new fix.
 */
package zju.cst.nnkou.home;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;

import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.MyNiuKouUserActivity;
import zju.cst.nnkou.nearby.NearbyActivity;
import zju.cst.nnkou.sorts.SortsActivity;

public class MainTabActivity extends TabActivity {
	public TabHost mTabHost;
	private LinearLayout btnHome, btnSorts, btnNearby, btnMine;
	private ImageView btnHomeIMG, btnSortsIMG, btnNearbyIMG, btnMineIMG;
	private TextView btnHomeText, btnSortsText, btnNearbyText, btnMineText;
	
	/**
	 * Index of the highlighted bar button, or -1 before the first setCurrentTab call, so that
	 * first call has nothing to reset.
	 */
	private int currentIndex = -1;
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);

		mTabHost = getTabHost();

		btnHome = (LinearLayout) findViewById(R.id.btn_home);
		btnSorts = (LinearLayout) findViewById(R.id.btn_sorts);
		btnNearby = (LinearLayout) findViewById(R.id.btn_nearby);
		btnMine = (LinearLayout) findViewById(R.id.btn_mine);

		btnHomeIMG = (ImageView) findViewById(R.id.btn_home_img);
		btnSortsIMG = (ImageView) findViewById(R.id.btn_sorts_img);
		btnNearbyIMG = (ImageView) findViewById(R.id.btn_nearby_img);
		btnMineIMG = (ImageView) findViewById(R.id.btn_mine_img);

		btnHomeText = (TextView) findViewById(R.id.btn_home_text);
		btnSortsText = (TextView) findViewById(R.id.btn_sorts_text);
		btnNearbyText = (TextView) findViewById(R.id.btn_nearby_text);
		btnMineText = (TextView) findViewById(R.id.btn_mine_text);

		// TabHost.addTab selects tab 0 by itself when mCurrentTab is -1. Setting -2 first keeps
		// the four addTab calls below from switching tabs while they are added.
		setmCurrentTab(-2);

		Intent homeIntent = new Intent(this, HomeActivity.class);
		// Only the order of these addTab calls decides which index each button opens; the tags and
		// indicator strings are not used elsewhere in this class.
		mTabHost.addTab(mTabHost
				.newTabSpec("activity")
				.setIndicator("activity")
				.setContent(homeIntent));

		Intent sortsIntent = new Intent(this, SortsActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("coupon").setIndicator("coupon")
				.setContent(sortsIntent));

		Intent nearbyIntent = new Intent(this, NearbyActivity.class);
		mTabHost.addTab((mTabHost.newTabSpec("main").setIndicator("main"))
				.setContent(nearbyIntent));

		Intent mineIntent = new Intent(this, MyNiuKouUserActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("free_store")
				.setIndicator("free_store").setContent(mineIntent));

		btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both calls are needed and must use the same index: the first switches the
				// content, and the second only restyles the bar.
				mTabHost.setCurrentTab(0);
				setCurrentTab(0);
			}
		});

		btnSorts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(1);
				setCurrentTab(1);
			}
		});

		btnNearby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(2);
				setCurrentTab(2);
			}
		});

		btnMine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(3);
				setCurrentTab(3);
			}
		});
		// Restored to -1, the value TabHost uses for no selected tab, before the first real
		// selection below.
		setmCurrentTab(-1);
		mTabHost.setCurrentTab(0);
		setCurrentTab(0);
	}

	private void setCurrentTab(int index) {
		// First clears the previously highlighted button back to its _n icon, no background and
		// grey text, then highlights the new one. For example, moving from 0 to 2 resets home and
		// lights nearby. An index outside 0 to 3 only clears the old button, but it is still
		// stored.
		switch (currentIndex) {
		case 0:
			btnHome.setBackgroundDrawable(null);
			btnHomeIMG.setImageResource(R.drawable.btn_home_n);
			btnHomeText.setTextColor(getResources().getColor(R.color.grgray));
			break;
		case 1:
			btnSorts.setBackgroundDrawable(null);
			btnSortsIMG.setImageResource(R.drawable.btn_sorts_n);
			btnSortsText.setTextColor(getResources().getColor(R.color.grgray));
			break;
		case 2:
			btnNearby.setBackgroundDrawable(null);
			btnNearbyIMG.setImageResource(R.drawable.btn_nearby_n);
			btnNearbyText.setTextColor(getResources().getColor(R.color.grgray));
			break;
		case 3:
			btnMine.setBackgroundDrawable(null);
			btnMineIMG.setImageResource(R.drawable.btn_mine_n);
			btnMineText.setTextColor(getResources().getColor(R.color.grgray));
			break;

		default:
			break;
		}

		switch (index) {
		case 0:
			btnHome.setBackgroundResource(R.drawable.tab_bg_halo);
			btnHomeIMG.setImageResource(R.drawable.btn_home_p);
			btnHomeText.setTextColor(Color.WHITE);
			break;
		case 1:
			btnSorts.setBackgroundResource(R.drawable.tab_bg_halo);
			btnSortsIMG.setImageResource(R.drawable.btn_sorts_p);
			btnSortsText.setTextColor(Color.WHITE);
			break;
		case 2:
			btnNearby.setBackgroundResource(R.drawable.tab_bg_halo);
			btnNearbyIMG.setImageResource(R.drawable.btn_nearby_p);
			btnNearbyText.setTextColor(Color.WHITE);
			break;
		case 3:
			btnMine.setBackgroundResource(R.drawable.tab_bg_halo);
			btnMineIMG.setImageResource(R.drawable.btn_mine_p);
			btnMineText.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}
		currentIndex = index;
	}

	private void setmCurrentTab(int tabIndex) {
		try {
			Field currentTabField = mTabHost.getClass().getDeclaredField(
					"mCurrentTab");
			currentTabField.setAccessible(true);
			// A failed lookup or write is only printed, and onCreate goes on with whatever value
			// the field already held.
			currentTabField.setInt(mTabHost, tabIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplication();
        // The cast requires the application class to be BaseApplication. A location request is
        // sent on every resume, including the first.
        app.mLocClient.requestLocation();
	}

}
