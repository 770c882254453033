/*
 * Tests the store lists reached from coupon, e-ticket and JFT detail screens: their order by
 * distance, the map each store opens and the phone call it places. storesOf launches a detail
 * screen for an id, taps its stores button, follows to the list and waits for n stores.
 * assertMapAndCall then expands one store and presses the buttons in its child row.
 */
package zju.cst.nnkou.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zju.cst.nnkou.R;
import zju.cst.nnkou.coupon.CouponDetailActivity;
import zju.cst.nnkou.coupon.JFTDetailActivity;
import zju.cst.nnkou.coupon.JFTShopListActivity;
import zju.cst.nnkou.coupon.ShopListActivity;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.home.HomeBase;
import zju.cst.nnkou.shop.ShopMapActivity;

/** The store lists of a product, with the map and call buttons. */
public class ShopListTest extends HomeBase {

	/** The store list a detail screen's stores button opens, once it holds n stores. */
	private static <T extends Activity> T storesOf(Class<? extends Activity> detail, int id, int storesButton, int n) {
		// The store list is reached only through the detail screen's button, so each test starts
		// from a detail screen launched with the product id.
		Activity d = launch(new Intent(RuntimeEnvironment.getApplication(), detail).putExtra("id", id).putExtra("title", "-"));
		click(d, storesButton);
		T stores = follow(d);
		assertEquals("门店列表", text(stores, R.id.title));
		rows(list(stores), n);
		return stores;
	}

	private static ExpandableListView list(Activity a) {
		// Each store is a group of this expandable list, and its map and call buttons sit in the
		// child row shown once the group is expanded.
		return (ExpandableListView) a.findViewById(R.id.sorts_list);
	}

	/** Taps the map or call button of the open store row. */
	private static void press(Activity a, int button) {
		ExpandableListView list = list(a);
		// Scans only the views on screen; the first one that contains the button is the open
		// store's row. If no store is open, it throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			View b = list.getChildAt(i).findViewById(button);
			if (b != null) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no store row is open");
	}

	/** The map opened for the store shows its place; its call button calls its phone. */
	private static void assertMapAndCall(Activity stores, String store, float lat, float lng, String tel) {
		tap(list(stores), store);
		press(stores, R.id.map);
		Intent map = started(stores, ShopMapActivity.class);
		// A delta of 0 demands the exact float that the store list passed.
		assertEquals(lat, map.getFloatExtra("lat", 0), 0);
		assertEquals(lng, map.getFloatExtra("lng", 0), 0);
		// Launching the map intent checks that the screen shows the same coordinates, formatted to
		// six decimals in the map view's content description.
		ShopMapActivity shown = launch(map);
		assertEquals("门店地图", text(shown, R.id.title));
		assertEquals(String.format("纬度 %.6f，经度 %.6f", (double) lat, (double) lng),
				shown.findViewById(R.id.bmapView).getContentDescription());
		press(stores, R.id.call);
		// Calling starts an ACTION_CALL intent with a tel: URI built from the store's phone.
		Intent call = shadowOf(stores).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	@Test
	public void aCouponsStoresShowTheirPlaceOnTheMapAndCallTheirPhone() {
		placeDevice(29.8235, 121.5561, "鄞州区"); // at 海底捞(印象城店)
		tab(R.id.btn_home);
		ShopListActivity stores = storesOf(CouponDetailActivity.class, 4, R.id.coupon_shops, 2);
		// indexOf 0 means the store where the device stands, at 0.0km, is the first row.
		String shown = texts(list(stores));
		// the brand's stores, nearest to the device first
		assertEquals(0, shown.indexOf("海底捞(印象城店)\n0.0km\n鄞州区钱湖北路288号\n"));
		assertMapAndCall(stores, "海底捞(印象城店)", 29.8235f, 121.5561f, "057487000007");
	}

	@Test
	public void anEticketsStoresComeFromItsDetail() {
		// The e-ticket's single store comes from its detail reply.
		ShopListActivity stores = storesOf(GiftCardDetailActivity.class, 6, R.id.mendianItem, 1);
		assertEquals(0, texts(list(stores)).indexOf("万达影城(万达广场店)\n"));
	}

	@Test
	public void aJftProductsStoresHaveTheSameMapAndCallButtons() {
		JFTShopListActivity stores = storesOf(JFTDetailActivity.class, 16, R.id.coupon_shops, 2);
		// A second call taps another store. The map and call buttons then have to be found in that
		// store's row, not in the one opened first.
		assertMapAndCall(stores, "海底捞(天一店)", 29.8712f, 121.5528f, "057487000001");
		// another store's row, after the first one closed
		assertMapAndCall(stores, "海底捞(印象城店)", 29.8235f, 121.5561f, "057487000007");
	}
}
