/*
 * Drives the product list screen as a user reaches it, from Home's hot circle cells or Home's
 * search box, and checks what it shows and starts. The list's three filter tabs are exercised in
 * turn: each choice must change the tab's title and reload the list with the stores that match.
 * Helpers read the list's rows back as their data's store names, so the order the list sorts into
 * can be compared. Tapping a store opens its product screen, and each product row must start the
 * detail screen its type calls for, with the right extras.
 */
package zju.cst.nnkou.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.AllProductInfo;
import zju.cst.nnkou.coupon.AllProductActivity;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.coupon.CouponDetailActivity;
import zju.cst.nnkou.coupon.JFTDetailActivity;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.view.ExpandTabView;
import zju.cst.nnkou.view.ViewMiddle;

/** The product list with its filter tabs, and a store's products. */
public class ProductListTest extends HomeBase {

	/** The product list as Home's hot circle cell opens it. */
	private static AllProductListActivity circleList(String circle) {
		// The Home tab is opened first, so the circle's cell is tapped on the screen that owns the
		// hot circles grid; follow then takes the screen that tap starts.
		HomeActivity home = tab(R.id.btn_home);
		tap((GridView) home.findViewById(R.id.hotcircles), circle);
		return follow(home);
	}

	private static ListView list(AllProductListActivity a) {
		return (ListView) a.findViewById(R.id.yhqs_list);
	}

	/** The stores the list shows, in order, once it holds n. */
	private static String stores(AllProductListActivity a, int n) {
		// Waits for at least n rows before reading, since the list loads after the screen opens;
		// reading at once could give an empty string.
		rows(list(a), n);
		return names(a);
	}

	private static String names(AllProductListActivity a) {
		StringBuilder sb = new StringBuilder();
		// Store names are joined with single spaces and the last space is trimmed, so an empty
		// list gives "" and two stores give "A B".
		for (AllProductInfo.Data d : items(list(a), new AllProductInfo.Data[0])) sb.append(d.getStoreName()).append(' ');
		return sb.toString().trim();
	}

	/** Waits until the list shows these stores, in this order. */
	private static void assertStores(AllProductListActivity a, String expected) {
		// A plain wait hides what the list held, so when it times out the names are compared once
		// more with assertEquals, whose failure shows the expected and actual orders side by side.
		try {
			waitFor(() -> expected.equals(names(a)));
		} catch (AssertionError e) {
			assertEquals(expected, names(a));
		}
	}

	private static String tabTitles(AllProductListActivity a) {
		ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.sortstab);
		// The titles are joined in tab order as sort/area/order, for example "全部分类/天一广场/离我最近" for
		// the tabs a circle cell opens with.
		return tabs.getTitle(0) + "/" + tabs.getTitle(1) + "/" + tabs.getTitle(2);
	}

	@Test
	public void aCirclesListShowsItsStoresAndOneOpensItsProducts() {
		AllProductListActivity list = circleList("天一广场");
		assertEquals("全部产品", text(list, R.id.title));
		// A circle cell fills the area tab with that circle's name and leaves the other two tabs
		// at their defaults.
		assertEquals("全部分类/天一广场/离我最近", tabTitles(list));
		((ExpandTabView) list.findViewById(R.id.sortstab)).getChildAt(1).performClick();
		// Clicking the area tab shows its popup, and the popup's content must already show the
		// tapped circle as its current choice.
		ViewMiddle areas = (ViewMiddle) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("天一广场", areas.getShowText());
		list.onBackPressed();
		assertEquals("海底捞(天一店)", stores(list, 1));
		assertTrue(texts(list(list)).contains("海底捞9折优惠券、海底捞双人套餐、海底捞积分抵扣券\n"));
		tap(list(list), "海底捞(天一店)");
		// The store's id reaches the product screen as the int extra "id"; 0 is the default, so 0
		// would mean the extra was missing.
		assertEquals(1, started(list, AllProductActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void theFilterTabsSendTheirChoiceAndReloadTheList() {
		// The device is placed before the list opens, so the nearest-first order is measured from
		// this point.
		placeDevice(29.8235, 121.5561, "鄞州区");
		AllProductListActivity list = circleList("天一广场");
		assertEquals("海底捞(天一店)", stores(list, 1));
		// "全部" before a group is tapped stands for every sort
		pick(list, 0, "全部");
		assertEquals("全部分类/天一广场/离我最近", tabTitles(list));
		// a circle of another district
		pick(list, 1, "江东区", "万达广场");
		assertStores(list, "万达影城(万达广场店)");
		assertEquals("全部分类/万达广场/离我最近", tabTitles(list));
		// every district, nearest to the device first
		pick(list, 1, "全部区域", "全部");
		// With every district shown and eight rows loaded, the stores nearest the device must come
		// first in this order.
		assertTrue(stores(list, 8).startsWith("海底捞(印象城店) 甬城同城速递 "));
		pick(list, 0, "美食", "火锅");
		assertStores(list, "海底捞(印象城店) 海底捞(天一店)");
		// Sorting by price high to low is checked while stores lack an address, and their rows
		// must not show the address view.
		storesWithoutAddress(() -> {
			pick(list, 2, "价格高到低");
			assertStores(list, "海底捞(天一店) 海底捞(印象城店)");
			assertNoAddress(list(list), R.id.JFTAddress);
		});
		pick(list, 2, "价格低到高");
		assertStores(list, "海底捞(印象城店) 海底捞(天一店)");
		assertEquals("火锅/全部区域/价格低到高", tabTitles(list));
	}

	@Test
	public void aDistrictsAllEntryFiltersByTheDistrict() {
		HomeActivity home = tab(R.id.btn_home);
		tap((GridView) home.findViewById(R.id.hotcircles), "天一广场");
		AllProductListActivity list = follow(home);
		stores(list, 1);
		pick(list, 1, "江东区", "全部");
		// A district's "全部" entry puts the district itself in the area tab's title, not the word
		// "全部".
		assertEquals("江东区", tabTitles(list).split("/")[1]);
		String shown = stores(list, 2);
		// Both stores of that district must be listed; their order is not asserted.
		assertTrue(shown, shown.contains("万达影城(万达广场店)") && shown.contains("丝芙兰(世纪东方店)"));
	}

	@Test
	public void aStoresProductsOpenTheDetailTheirTypeNames() {
		HomeActivity home = tab(R.id.btn_home);
		EditText search = (EditText) home.findViewById(R.id.search);
		search.setText("天一");
		// The search action on Home's box opens the same list screen as a circle cell, here
		// filtered by the typed keyword.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AllProductListActivity list = follow(home);
		stores(list, 1);
		tap(list(list), "海底捞(天一店)");
		AllProductActivity store = follow(list);
		assertEquals("产品列表", text(store, R.id.title));
		// The store's three products must be loaded before any of them can be tapped.
		ListView products = rows((ListView) store.findViewById(R.id.coupon_list), 3);
		tap(products, "海底捞9折优惠券");
		assertEquals(1, started(store, CouponDetailActivity.class).getIntExtra("id", 0));
		tap(products, "海底捞双人套餐");
		Intent eticket = started(store, GiftCardDetailActivity.class);
		// The e-ticket product's detail gets its title as an extra as well as its id.
		assertEquals(7, eticket.getIntExtra("id", 0));
		assertEquals("海底捞双人套餐", eticket.getStringExtra("title"));
		tap(products, "海底捞积分抵扣券");
		assertEquals(16, started(store, JFTDetailActivity.class).getIntExtra("id", 0));

		// a gift card and a local delivery product: the delivery one with type 1
		AllProductActivity other = launch(new Intent(store, AllProductActivity.class).putExtra("id", 5));
		ListView rows = rows((ListView) other.findViewById(R.id.coupon_list), 2);
		tap(rows, "好利来100元礼品卡");
		Intent card = started(other, GiftCardDetailActivity.class);
		assertEquals(10, card.getIntExtra("id", 0));
		// A gift card row starts the e-ticket detail without a "type" extra at all.
		assertFalse(card.hasExtra("type"));
		tap(rows, "好利来生日蛋糕配送");
		Intent delivery = started(other, GiftCardDetailActivity.class);
		assertEquals(14, delivery.getIntExtra("id", 0));
		// The delivery product opens the same detail screen but with type 1; getIntExtra's default
		// of 0 is what a missing extra would give.
		assertEquals(1, delivery.getIntExtra("type", 0));
	}
}
