/*
 * Checks the home tab's entry points: theme buttons, service tiles, hot circle and brand grids,
 * the search box, a theme's hot sorts, and the brand list and brand product screens. Each is
 * checked by the screen it starts and that screen's intent extras. Screens are reached through
 * tab(R.id.btn_home) and follow, and grid and list cells are tapped by their text. The last test
 * temporarily enlarges backend.catalog to check rows rebound while scrolling.
 */
package zju.cst.nnkou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.acts.ActivitiesActivity;
import zju.cst.nnkou.bean.BrandProduct;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.coupon.CouponDetailActivity;
import zju.cst.nnkou.coupon.CouponListActivity;
import zju.cst.nnkou.coupon.JFTDetailActivity;
import zju.cst.nnkou.coupon.JftListActivity;
import zju.cst.nnkou.eticket.EticketListActivity;
import zju.cst.nnkou.eticket.ExpressListActivity;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.eticket.GiftCardListActivity;
import zju.cst.nnkou.sorts.CirclesActivity;
import zju.cst.nnkou.view.ViewLeft;

/** The Home tab, its themes and the brands. */
public class HomeTest extends HomeBase {

	@Test
	public void theTilesOpenTheirScreensAndTheCityButtonTellsOfMoreCities() {
		HomeActivity home = tab(R.id.btn_home);
		int[] themes = {R.id.eat, R.id.play, R.id.beauty};
		for (int i = 0; i < 3; i++) {
			click(home, themes[i]);
			// The three themes start HomeHotActivity with "type" 1, 2 and 3 in button order.
			assertEquals(i + 1, started(home, HomeHotActivity.class).getIntExtra("type", 0));
		}
		int[] tiles = {R.id.coupon, R.id.eticket, R.id.giftcard, R.id.jft, R.id.express, R.id.paradise};
		Class<?>[] screens = {CouponListActivity.class, EticketListActivity.class, GiftCardListActivity.class,
				JftListActivity.class, ExpressListActivity.class, ActivitiesActivity.class};
		// tiles and screens are paired by index.
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			started(home, screens[i]);
		}
		click(home, R.id.ningbo);
		assertEquals("更多城市陆续开通中，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGridsAndTheSearchBoxOpenTheirLists() {
		HomeActivity home = tab(R.id.btn_home);
		GridView circles = (GridView) home.findViewById(R.id.hotcircles);
		tap(circles, "鼓楼");
		Intent circle = started(home, AllProductListActivity.class);
		// A circle opens the product list with type 2, its parent index and the circle id.
		assertEquals(2, circle.getIntExtra("type", 0));
		assertEquals(1, circle.getIntExtra("parentIndex", 0));
		assertEquals(102, circle.getIntExtra("id", 0));
		tap(circles, "更多");
		started(home, CirclesActivity.class);

		GridView brands = (GridView) home.findViewById(R.id.hotbrands);
		tap(brands, "星巴克");
		Intent brand = started(home, BrandProductActivity.class);
		assertEquals(2, brand.getIntExtra("id", 0));
		assertEquals("星巴克", brand.getStringExtra("title"));
		tap(brands, "更多");
		started(home, BrandListsActivity.class);

		EditText search = (EditText) home.findViewById(R.id.search);
		search.setText("星巴克");
		// The IME search action on the box starts the product list with the typed text as
		// "keyword".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("星巴克", started(home, AllProductListActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void aThemeShowsItsHotSortsAndOneOpensItsProductList() {
		HomeActivity home = tab(R.id.btn_home);
		click(home, R.id.eat);
		HomeHotActivity hot = follow(home);
		assertEquals("吃美食", text(hot, R.id.title));
		GridView grid = rows((GridView) hot.findViewById(R.id.hot), 5);
		// the sorts of 美食, those with the most products first
		String shown = texts(grid);
		// indexOf equal to 0 proves the grid text begins with these two sorts in this order.
		assertEquals(0, shown.indexOf("火锅\n共4张\n小吃快餐\n共3张\n"));
		tap(grid, "火锅");
		Intent list = started(hot, AllProductListActivity.class);
		// A sort opens the product list with type 1, its parent index and the sort id. The list's
		// sort tab then shows that sort as selected.
		assertEquals(1, list.getIntExtra("type", 0));
		assertEquals(15, list.getIntExtra("parentIndex", 0));
		assertEquals(151, list.getIntExtra("id", 0));
		AllProductListActivity products = launch(list);
		String stores = texts(rows((ListView) products.findViewById(R.id.yhqs_list), 2));
		assertTrue(stores, stores.contains("海底捞(天一店)") && stores.contains("海底捞(印象城店)"));
		((ViewGroup) products.findViewById(R.id.sortstab)).getChildAt(0).performClick();
		ViewLeft sorts = (ViewLeft) shadowOf(products.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("火锅", sorts.getShowText());

		click(hot, R.id.right_relative);
		started(hot, SearchActivity.class);
	}

	@Test
	public void theBrandListOpensABrandWhoseProductsOpenTheirDetails() {
		HomeActivity home = tab(R.id.btn_home);
		tap((GridView) home.findViewById(R.id.hotbrands), "更多");
		BrandListsActivity brands = follow(home);
		assertEquals("全部品牌", text(brands, R.id.title));
		ListView list = rows((ListView) brands.findViewById(R.id.brand_list), 5);
		// Each brand row shows name, product count, average price and views, and address, one text
		// per line.
		assertEquals(0, texts(list).indexOf("海底捞\n共4种产品\n人均:132元 | 浏览:596人\n海曙区中山东路188号\n"));
		tap(list, "万达影城");
		Intent brand = started(brands, BrandProductActivity.class);
		assertEquals(3, brand.getIntExtra("id", 0));
		assertEquals("万达影城", brand.getStringExtra("title"));

		tap((GridView) home.findViewById(R.id.hotbrands), "海底捞");
		BrandProductActivity products = follow(home);
		assertEquals("海底捞", text(products, R.id.title));
		ListView rows = rows((ListView) products.findViewById(R.id.brand_list), 4);
		String types = "";
		// Concatenates each row's product type in row order. The taps below show three of these
		// types opening three different detail screens.
		for (BrandProduct p : items(rows, new BrandProduct[0])) types += p.getProductType();
		assertEquals("0140", types);
		tap(rows, "海底捞9折优惠券");
		assertEquals(1, started(products, CouponDetailActivity.class).getIntExtra("id", 0));
		tap(rows, "海底捞双人套餐");
		Intent eticket = started(products, GiftCardDetailActivity.class);
		assertEquals(7, eticket.getIntExtra("id", 0));
		assertEquals("海底捞双人套餐", eticket.getStringExtra("title"));
		tap(rows, "海底捞积分抵扣券");
		assertEquals(16, started(products, JFTDetailActivity.class).getIntExtra("id", 0));

		// more products than the screen holds: the rows scrolled in mark those that give 牛币 alone
		com.google.gson.JsonArray all = backend.catalog.getAsJsonArray("products");
		// The size is recorded so the finally block can remove the copies and restore the shared
		// catalog even if an assertion fails.
		int seeded = all.size();
		try {
			// i % 3 == 0 holds for 4 of the 12 values, giving 4 copies of entry 0 and 8 of entry
			// 15. Together with the brand's 4 seeded products this makes the 16 rows awaited
			// below.
			for (int i = 0; i < 12; i++) all.add(all.get(i % 3 == 0 ? 0 : 15).deepCopy()); // ids 1 (gives), 16 (doesn't)
			BrandProductActivity many = launch(new Intent(products, BrandProductActivity.class).putExtra("id", 1));
			ListView lv = rows((ListView) many.findViewById(R.id.brand_list), 16);
			for (int step = 0; step < 6; step++) {
				// Each step scrolls by one row height, so rows scrolled into view reuse recycled
				// views. Six steps move the window down the 16 rows.
				lv.scrollListBy(lv.getChildAt(0).getHeight());
				idle();
				for (int i = 0; i < lv.getChildCount(); i++) {
					BrandProduct p = (BrandProduct) lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
					// The niu icon must be shown exactly when returnNB is non-zero, for every
					// visible child, so a recycled row cannot keep the icon state of its previous
					// product.
					assertEquals(p.getReturnNB() != 0, lv.getChildAt(i).findViewById(R.id.icon_niu).isShown());
				}
			}
		} finally {
			while (all.size() > seeded) all.remove(seeded);
		}
	}
}
