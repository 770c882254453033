/*
 * Exercises the coupon store list reached from Home: the banner pages, the rows and the three
 * filter tabs, whose drop-downs are driven through pick. couponList() waits until the list has a
 * row beyond the pull-to-refresh header and the banner has text, so assertions don't race the
 * loading. rows() joins the first line of every row after the header with ';', giving an order
 * signature to compare against. The filter tests change tab choices in sequence, each one waiting
 * on the count or signature of the filtered reply.
 */
package zju.cst.nnkou.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.HomeActivity;

public class CouponListTest extends CouponBase {

	private static CouponListActivity couponList() {
		HomeActivity home = home();
		click(home, R.id.coupon);
		CouponListActivity list = follow(home);
		// getCount includes the header row, so a count above 1 means at least one store has
		// loaded.
		waitFor(() -> ((ListView) list.findViewById(R.id.yhqs_list)).getCount() > 1
				&& texts(list.findViewById(R.id.viewpager)).length() > 0);
		return list;
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Starting at 1 skips the header, and split("\n")[0] keeps only the row's first text, its
		// store name.
		for (int i = 1; i < list.getAdapter().getCount(); i++) sb.append(row(list, i).split("\n")[0]).append(';');
		return sb.toString();
	}

	@Test
	public void theBannerAndTheStoresOpenAStoresCoupons() {
		CouponListActivity list = couponList();
		assertEquals("优惠券", ((TextView) list.findViewById(R.id.title)).getText().toString());
		// The most viewed coupons first: the banner's page names the store and its coupon.
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.viewpager);
		// The pager's last child is taken as the page on show; its texts are the store, its
		// coupon, the average price and views, then the address.
		ViewGroup page = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
		assertEquals("悦榕瑜伽馆\n瑜伽体验课立减30\n人均：99元|浏览:135人\n江北区大庆南路99号\n", texts(page));
		page.performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(CouponInfoListActivity.class.getName(), opened.getComponent().getClassName());
		// The banner page opens that store's coupon list with the store's id, 8, as the id extra.
		assertEquals(8, opened.getIntExtra("id", 0));

		ListView stores = (ListView) list.findViewById(R.id.yhqs_list);
		assertEquals("悦榕瑜伽馆;海底捞(印象城店);丝芙兰(世纪东方店);星巴克(鼓楼店);海底捞(天一店);", rows(stores));
		// Position 3 counts the header at 0, so it is the third name in the signature above,
		// opened with id 4.
		tap(stores, 3);
		opened = shadowOf(list).getNextStartedActivity();
		assertEquals(CouponInfoListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, opened.getIntExtra("id", 0));
	}

	@Test
	public void theAreaTabFiltersByCircleAndAllAreasClearsIt() {
		CouponListActivity list = couponList();
		ListView stores = (ListView) list.findViewById(R.id.yhqs_list);
		ViewGroup tabs = (ViewGroup) list.findViewById(R.id.sortstab);
		tabs.getChildAt(1).performClick();
		pick(R.id.listView, "鄞州区");
		pick(R.id.listView2, "印象城");
		// The count of 2 is the header plus one store in the chosen circle, and the tab's label
		// becomes the circle's name.
		waitFor(() -> stores.getCount() == 2);
		assertEquals("海底捞(印象城店);", rows(stores));
		assertEquals("印象城", ((TextView) tabs.getChildAt(1)).getText().toString());
		// a district drops the circle; a circle of another district takes its district
		tabs.getChildAt(1).performClick();
		pick(R.id.listView, "海曙区");
		pick(R.id.listView2, "全部");
		// A district with its "全部" circle leaves two stores plus the header.
		waitFor(() -> stores.getCount() == 3);
		tabs.getChildAt(1).performClick();
		pick(R.id.listView, "江北区");
		pick(R.id.listView2, "来福士");
		waitFor(() -> rows(stores).equals("悦榕瑜伽馆;"));

		tabs.getChildAt(1).performClick();
		pick(R.id.listView, "全部区域");
		pick(R.id.listView2, "全部");
		// Choosing all areas with "全部" drops the area filter: the header plus five stores.
		waitFor(() -> stores.getCount() == 6);
	}

	@Test
	public void theOrderAndSortTabsReorderAndFilter() {
		// A fixed device location makes the nearest-first order below the same on every run.
		placeDevice(29.8235, 121.5561, "鄞州区"); // at 海底捞(印象城店)
		CouponListActivity list = couponList();
		ListView stores = (ListView) list.findViewById(R.id.yhqs_list);
		ViewGroup tabs = (ViewGroup) list.findViewById(R.id.sortstab);
		String cheapest = "星巴克(鼓楼店);悦榕瑜伽馆;海底捞(天一店);海底捞(印象城店);丝芙兰(世纪东方店);";
		storesWithoutAddress(() -> {
			tabs.getChildAt(2).performClick();
			pick(R.id.listView, "价格低到高");
			waitFor(() -> rows(stores).equals(cheapest));
			assertNoAddress(stores, R.id.JFTAddress);
		});
		tabs.getChildAt(0).performClick();
		pick(R.id.listView, "美食");
		pick(R.id.listView2, "火锅");
		// The header plus two stores of that sub-sort.
		waitFor(() -> stores.getCount() == 3);
		assertEquals("海底捞(天一店);海底捞(印象城店);", rows(stores));
		tabs.getChildAt(0).performClick();
		pick(R.id.listView, "美食");
		pick(R.id.listView2, "全部"); // the whole sort
		// "全部" in the second list keeps the whole first-level sort, so three stores show and the
		// tab's label is the sort's name.
		waitFor(() -> rows(stores).equals("星巴克(鼓楼店);海底捞(天一店);海底捞(印象城店);"));
		assertEquals("美食", ((TextView) tabs.getChildAt(0)).getText().toString());
		tabs.getChildAt(2).performClick();
		pick(R.id.listView, "离我最近");
		// Nearest first from the placed location, so the store at that spot leads.
		waitFor(() -> rows(stores).equals("海底捞(印象城店);海底捞(天一店);星巴克(鼓楼店);"));
	}

	@Test
	public void aStoresCouponsOpenTheCouponDetail() {
		// As the store list (above) opens it, for 海底捞(天一店)
		CouponInfoListActivity coupons = open(CouponInfoListActivity.class, 1);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		// This list has no header row, so position 0 is already coupon 1, and tapping it opens the
		// detail with id 1.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("海底捞9折优惠券\n海底捞(天一店)\n人均：120元|浏览:107人\n海曙区中山东路188号\n", row(list, 0));
		tap(list, 0);
		Intent opened = shadowOf(coupons).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("id", 0));
		CouponDetailActivity detail = launch(opened);
		waitFor(() -> texts(detail.findViewById(android.R.id.content)).contains("海底捞9折优惠券，全店通用"));
		assertTrue(texts(detail.findViewById(android.R.id.content)).contains("海底捞(天一店)"));
	}
}
