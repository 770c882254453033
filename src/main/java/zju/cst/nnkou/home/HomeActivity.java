/*
 * Builds the home screen. onCreate fills two grids from JSON cached in SharedPreferences: one
 * shows seven hot circles and the other every hot brand, and each ends with a "更多" cell.
 * bindListener sends taps on those grids, the search box and the category tiles to other
 * activities. onCreate and the grid listeners share the hotCircleData and hotBrandData arrays, so
 * a grid position maps straight to an array index. The brand grid is filled only when the circle
 * cache is present.
 */
package zju.cst.nnkou.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.acts.ActivitiesActivity;
import zju.cst.nnkou.bean.HotBrand;
import zju.cst.nnkou.bean.HotCircle;
import zju.cst.nnkou.bean.HotCircle.Circle;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.coupon.CouponListActivity;
import zju.cst.nnkou.coupon.JftListActivity;
import zju.cst.nnkou.eticket.EticketListActivity;
import zju.cst.nnkou.eticket.ExpressListActivity;
import zju.cst.nnkou.eticket.GiftCardListActivity;
import zju.cst.nnkou.sorts.CirclesActivity;

public class HomeActivity extends BaseActivity {
	
	ImageView eat;
	ImageView play;
	ImageView beauty;
	
	ImageView coupon;
	ImageView giftcard;
	ImageView eticket;
	ImageView jft;
	GridView hotCircle;
	GridView hotBrand;
	/**
	 * Parsed cache, kept after onCreate so the click listeners can map a grid position back to a
	 * circle or brand.
	 */
	HotCircle hotCircleData;
	HotBrand hotBrandData;
	EditText search;
	RelativeLayout express;
	RelativeLayout paradise;
	Button citySelect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grids are assigned only in populateUI, which must have run by the end of this call
		// because setAdapter is used on them below.
		useLayout(R.layout.activity_home);
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();
		SharedPreferences settings =  getSharedPreferences("hotCircle", 0);
		// The string "null" marks a missing circle cache here, while the brand cache below uses
		// "-1"; each check must match the default passed to its getString call.
		String result = settings.getString("hotCircle", "null");
		if(!result.equals("null")){
			Gson gson = new GsonBuilder().create();
			hotCircleData = gson.fromJson(result, HotCircle.class);
			// Exactly the first seven circles are shown, so the cached data array must hold at
			// least seven entries. With the "更多" cell the grid has eight items, at positions 0 to
			// 7.
			for (int i = 0; i < 7; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("text", hotCircleData.getData()[i].getCircle());
				listItems.add(listItem);
			}
			// The "更多" cell is added last, which the circle click listener relies on to tell it
			// apart from a circle.
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("text", "更多");
			listItems.add(listItem);
			SimpleAdapter childAdapter = new SimpleAdapter(this, listItems,
					R.layout.griditem_hot, new String[] { "text" },
					new int[] { R.id.text });
			hotCircle.setAdapter(childAdapter);

			List<Map<String, Object>> brandItems = new ArrayList<Map<String,Object>>();
			SharedPreferences brandSettings =  getSharedPreferences("hotBrand", 0);
			String brandResult = brandSettings.getString("hotBrand", "-1");
			// The brands may not be cached when their request failed at the start
			if(!brandResult.equals("-1")){
				Gson brandGson = new GsonBuilder().create();
				hotBrandData = brandGson.fromJson(brandResult, HotBrand.class);
				// Unlike the circles, every cached brand is listed, so the "更多" cell lands at
				// position data.length; with three brands it is position 3.
				for (int i = 0, lth = hotBrandData.getData().length; i < lth; i++) {
					Map<String, Object> brandItem = new HashMap<String, Object>();
					brandItem.put("text", hotBrandData.getData()[i].getBrand());
					brandItems.add(brandItem);
				}
				Map<String, Object> brandItem = new HashMap<String, Object>();
				brandItem.put("text", "更多");
				brandItems.add(brandItem);
				
				SimpleAdapter brandAdapter = new SimpleAdapter(this, brandItems,
						R.layout.griditem_hot, new String[] { "text" },
						new int[] { R.id.text });
				hotBrand.setAdapter(brandAdapter);
			}
		}
			
	}

	@Override
	public void populateUI() {
		eat=(ImageView) findViewById(R.id.eat);
		play=(ImageView) findViewById(R.id.play);
		beauty=(ImageView) findViewById(R.id.beauty);
		coupon=(ImageView) findViewById(R.id.coupon);
		giftcard=(ImageView) findViewById(R.id.giftcard);
		eticket=(ImageView) findViewById(R.id.eticket);
		jft=(ImageView) findViewById(R.id.jft);
		hotCircle = (GridView) findViewById(R.id.hotcircles);
		hotBrand = (GridView) findViewById(R.id.hotbrands);
		search = (EditText) findViewById(R.id.search);
		express = (RelativeLayout) findViewById(R.id.express);
		paradise = (RelativeLayout) findViewById(R.id.paradise);
		citySelect = (Button) findViewById(R.id.ningbo);
	}

	@Override
	public void bindUI() {
		// Only the inherited isMainActivity flag is set here; the grids are bound in onCreate
		// instead, once the cache is read.
		isMainActivity = true;
		
	}

	@Override
	public void bindListener() {
		
		search.setOnEditorActionListener(new OnEditorActionListener() {
	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard's search action or on an Enter key press. For Enter, the
				// action id is IME_NULL and only the ACTION_DOWN event counts, so the matching
				// key-up does not search a second time.
				if ((actionId == EditorInfo.IME_NULL && event != null && event
						.getAction() == KeyEvent.ACTION_DOWN)
						|| actionId == EditorInfo.IME_ACTION_SEARCH){
					Bundle bundle = new Bundle();
					bundle.putString("keyword", search.getText().toString());
					// The raw text, empty or not, goes to AllProductListActivity as "keyword".
					startActivity(AllProductListActivity.class, bundle);
				}					
				// Returning true consumes every editor action, including ones that did not start a
				// search.
				return true;
			}
		});
		
		hotCircle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {
				// the last item opens the full circle list
				if (position == adapterView.getCount() - 1) {
					Intent intent = new Intent(HomeActivity.this,CirclesActivity.class);
					startActivity(intent);
				} else {
					// Positions 0 to 6 are the first seven circles, so the position indexes
					// hotCircleData directly. AllProductListActivity gets type 2 along with the
					// circle's parent index, id and name as title.
					Circle circle = hotCircleData.getData()[position];
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putInt("parentIndex", circle.getParentIndex());
					bundle.putInt("id", circle.getCircleId());
					bundle.putString("title", circle.getCircle());
					Intent intent = new Intent(HomeActivity.this, AllProductListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});
		hotBrand.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The "更多" cell sits after all brands at index data.length, so equality picks it
				// out. For example, with 5 brands, position 5 opens BrandListsActivity and
				// positions 0 to 4 open that brand's products.
				if (position == hotBrandData.getData().length) {
					startActivity(BrandListsActivity.class);
				} else {
					Intent intent = new Intent(HomeActivity.this, BrandProductActivity.class);
					intent.putExtra("id", hotBrandData.getData()[position].getBrandId());
					intent.putExtra("title", hotBrandData.getData()[position].getBrand());
					startActivity(intent);
				}
			}
			
		});
		
		// The three category tiles differ only in the type extra, 1, 2 or 3. HomeHotActivity sends
		// it as the request type and, minus one, uses it as the index of its title.
		eat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				Intent intent = new Intent(HomeActivity.this, HomeHotActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				Intent intent = new Intent(HomeActivity.this, HomeHotActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);	
			}
		});
		beauty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				Intent intent = new Intent(HomeActivity.this, HomeHotActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);	
			}
		});
		// The remaining tiles open their list screens with no extras.
		coupon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, CouponListActivity.class);
				startActivity(intent);	
			}
		});
		eticket.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, EticketListActivity.class);
				startActivity(intent);	
			}
		});
		giftcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, GiftCardListActivity.class);
				startActivity(intent);	
			}
		});
		jft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, JftListActivity.class);
				startActivity(intent);		
			}
		});
		
		express.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, ExpressListActivity.class);
				startActivity(intent);
			}
		});
		
		paradise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, ActivitiesActivity.class);
				startActivity(intent);
			}
		});
		citySelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No other city can be chosen; the tap only shows a notice.
				showMessage("更多城市陆续开通中，敬请期待");
				
			}
		});
	}

}
