/*
 * Tests the Nearby tab with the device placed at one backend store: the list, the sort and filter
 * tabs that change what is requested, the detail screen each product type opens, and the back key.
 * Rows are read as the adapter's NearByInfo.Data items. Each filter reloads the list in the
 * background, so assertIds waits for the "id:productType" string of all rows instead of checking
 * once.
 */
package zju.cst.nnkou.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.NearByInfo;
import zju.cst.nnkou.coupon.CouponInfoListActivity;
import zju.cst.nnkou.coupon.JFTDetailActivity;
import zju.cst.nnkou.eticket.GiftCardDetailActivity;
import zju.cst.nnkou.home.HomeBase;
import zju.cst.nnkou.view.ExpandTabView;

/** The Nearby tab. */
public class NearbyTest extends HomeBase {

	/** The Nearby tab, with the device at the 印象城 store (海底捞(印象城店), id 7). */
	private static NearbyActivity nearby() {
		// These coordinates are the store's own, so its distance comes out as 0.0km.
		placeDevice(29.8235, 121.5561, "鄞州区");
		return tab(R.id.btn_nearby);
	}

	private static ListView list(NearbyActivity a) {
		return (ListView) a.findViewById(R.id.yhqs_list);
	}

	private static NearByInfo.Data[] shown(NearbyActivity a) {
		return items(list(a), new NearByInfo.Data[0]);
	}

	/**
	 * Builds a string like "7:1 7:0": each row's id, a colon and its product type, separated by
	 * spaces.
	 */
	private static String ids(NearbyActivity a) {
		StringBuilder sb = new StringBuilder();
		for (NearByInfo.Data d : shown(a)) sb.append(d.getId()).append(':').append(d.getProductType()).append(' ');
		return sb.toString().trim();
	}

	/** Waits until the rows are these, as "id:productType" in order. */
	private static void assertIds(NearbyActivity a, String expected) {
		// If the wait times out, asserting equality again makes the failure show the expected and
		// actual strings instead of only a timeout.
		try {
			waitFor(() -> expected.equals(ids(a)));
		} catch (AssertionError e) {
			assertEquals(expected, ids(a));
		}
	}

	@Test
	public void theTabShowsThePlaceAndWhatIsNearNearestFirstWhenChosen() {
		NearbyActivity nearby = nearby();
		assertEquals("附近优惠", text(nearby, R.id.title));
		assertEquals("鄞州区", text(nearby, R.id.cur_loc));
		// The unsorted load holds 17 rows.
		rows(list(nearby), 17);
		// hottest first until another order is chosen
		assertEquals("万达积分观影券", shown(nearby)[0].getTitle());
		// The nearest-first reload runs inside storesWithoutAddress, and assertNoAddress checks
		// the JFTAddress views of the rows it gives.
		storesWithoutAddress(() -> {
			pick(nearby, 2, "离我最近");
			// Changing the sort reloads the list, so the test waits until the first row is the
			// store at 0.0km.
			waitFor(() -> "0.0km".equals(shown(nearby)[0].getDistance()));
			assertNoAddress(list(nearby), R.id.JFTAddress);
		});
		NearByInfo.Data[] rows = shown(nearby);
		// the coupon of the store the device is at, with the store's id
		assertEquals("海底捞(印象城)8.8折券", rows[0].getTitle());
		assertEquals(7, rows[0].getId());
		assertEquals("甬城同城速递", rows[1].getStoreTitle());
		// Distances never decrease down the list; km turns "1.2km" into 1.2 for the comparison.
		for (int i = 1; i < rows.length; i++) {
			assertTrue(km(rows[i - 1]) <= km(rows[i]));
		}
		// the rows, shown again for other products, mark those that give 牛币 alone
		ListView list = list(nearby);
		// Only the views on screen are checked, each matched to its item by adding the first
		// visible position. Rows without an icon_niu view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View niu = list.getChildAt(i).findViewById(R.id.icon_niu);
			NearByInfo.Data d = (NearByInfo.Data) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (niu != null) assertEquals(d.getTitle(), d.getReturnNB() == 1, niu.getVisibility() == android.view.View.VISIBLE);
		}
		assertEquals("离我最近", ((ExpandTabView) nearby.findViewById(R.id.sortstab)).getTitle(2));
	}

	private static double km(NearByInfo.Data d) {
		return Double.parseDouble(d.getDistance().replace("km", ""));
	}

	@Test
	public void theFilterTabsSendTheProductTypeTheSortAndTheOrder() {
		NearbyActivity nearby = nearby();
		rows(list(nearby), 17);
		// Tab 1 filters by product type, and the e-ticket choice leaves four rows of type 1.
		pick(nearby, 1, "电子票");
		assertIds(nearby, "9:1 8:1 7:1 6:1");
		// Tab 0 takes a category and then a subcategory.
		pick(nearby, 0, "美食", "火锅");
		assertIds(nearby, "7:1");
		// a coupon's id is its store's
		pick(nearby, 1, "全部产品");
		// Ids 7:1 and 7:0 both appear, so an id is unique only together with its product type.
		assertIds(nearby, "16:4 7:1 7:0 1:0");
		// Sorting by ascending price reorders the same four rows.
		pick(nearby, 2, "价格低到高");
		assertIds(nearby, "16:4 1:0 7:0 7:1");
	}

	@Test
	public void aRowOpensTheScreenItsProductTypeNames() {
		NearbyActivity nearby = nearby();
		ListView list = rows(list(nearby), 17);
		tap(list, "海底捞(印象城)8.8折券");
		// A coupon row opens CouponInfoListActivity with its store's id, while the e-ticket rows
		// below open GiftCardDetailActivity with the id and title.
		assertEquals(7, started(nearby, CouponInfoListActivity.class).getIntExtra("id", 0));
		String[] titles = {"万达影城2D电影票", "好利来100元礼品卡", "同城鲜花速递"};
		int[] ids = {6, 10, 13};
		for (int i = 0; i < 3; i++) {
			tap(list, titles[i]);
			Intent detail = started(nearby, GiftCardDetailActivity.class);
			assertEquals(ids[i], detail.getIntExtra("id", 0));
			assertEquals(titles[i], detail.getStringExtra("title"));
		}
		// A row of the JFT type opens JFTDetailActivity.
		tap(list, "星巴克积分兑换券");
		assertEquals(15, started(nearby, JFTDetailActivity.class).getIntExtra("id", 0));
	}

	private static void back(NearbyActivity a) {
		// Only ACTION_DOWN is sent; the idle then runs whatever the press posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backClosesAnOpenTabFirstAndTwoPressesWithinTwoSecondsLeave() {
		NearbyActivity nearby = nearby();
		rows(list(nearby), 17);
		// Clearing the toasts first means the assert below can show that closing the popup raised
		// none.
		ShadowToast.reset();
		((ExpandTabView) nearby.findViewById(R.id.sortstab)).getChildAt(0).performClick();
		// Clicking the first tab opened its popup, and the first back press only closes it.
		idle();
		back(nearby);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		back(nearby);
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(nearby.isFinishing());
		// too late: it warns again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Idling 2100 ms moves past the two-second window, so the next press warns again instead
		// of leaving.
		ShadowToast.reset();
		back(nearby);
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(nearby.isFinishing());
		// A second press inside the window finishes the activity.
		back(nearby);
		assertTrue(nearby.isFinishing());
	}
}
