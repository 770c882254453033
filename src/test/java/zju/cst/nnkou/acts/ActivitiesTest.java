/*
 * Tests drive the activities list and the coupon activity with the list gestures from ActsTest and
 * check them against ActsApi's data, which each test may change and resetActs restores. The seed
 * holds three activities; the first is the coupon activity with id 1, whose products come twenty
 * to a page, the next page loaded at the list's end.
 */
package zju.cst.nnkou.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.ActsApi;
import zju.cst.nnkou.R;
import zju.cst.nnkou.coupon.CouponDetailActivity;
import zju.cst.nnkou.home.HomeActivity;
import zju.cst.nnkou.home.MainTabActivity;
import zju.cst.nnkou.home.WelcomeActivity;
import zju.cst.nnkou.widget.PTRListView;

/** The paradise list and the coupon activity. */
public class ActivitiesTest extends ActsTest {

	/**
	 * The live array requests are served from, so changes show on the next fetch.
	 */
	private static JsonArray activities() {
		return ActsApi.data.getAsJsonArray("activities");
	}

	@Test
	public void paradiseTileListsTheActivitiesAndEachOpensItsTemplate() {
		waitFor(launch(WelcomeActivity.class)::isFinishing);
		MainTabActivity main = launch(MainTabActivity.class);
		click(main, R.id.btn_home);
		HomeActivity home = launch(tabIntent(main));
		click(home, R.id.paradise);
		ActivitiesActivity acts = follow(home);
		PTRListView list = (PTRListView) acts.findViewById(R.id.main_activities_list);
		// Waiting for three wrapped rows waits for the first load to land.
		waitFor(() -> rows(list) == 3);
		String shown = texts(list);
		assertTrue(shown, shown.contains("优惠券狂欢周\n剩余") && shown.contains("免费店：天天有免费大奖"));

		// Each activity's position opens a different screen: coupon activity, free store, then a
		// web page.
		tap(list, 0);
		Intent yhq = shadowOf(acts).getNextStartedActivity();
		assertEquals(Act4YhqActivity.class.getName(), yhq.getComponent().getClassName());
		assertEquals("1", yhq.getStringExtra("id"));
		tap(list, 1);
		assertEquals(FreeStoreActivity.class.getName(), shadowOf(acts).getNextStartedActivity().getComponent().getClassName());
		tap(list, 2);
		ActsDetailActivity page = follow(acts);
		assertEquals("http://upload.shop.example/acts/shake.html",
				web(page, R.id.webview_actsdetail).getLastLoadedUrl());
		// opened from the list the page only shows; taking part comes with the push
		assertEquals(View.INVISIBLE, page.findViewById(R.id.footview).getVisibility());

		// pulling the list down fetches it again; none left says so
		activities().remove(2);
		// The third activity was just removed, so the refetch must show two rows.
		pullToRefresh(list);
		waitFor(() -> rows(list) == 2);
		// Replacing the array with an empty one makes the next fetch return nothing, which shows
		// the no-data view.
		ActsApi.data.add("activities", new JsonArray());
		pullToRefresh(list);
		waitFor(() -> acts.findViewById(R.id.no_data_activities).isShown());
	}

	@Test
	public void couponActivityShowsItsImageAndProductsAndOpensTheCouponDetail() {
		ActivitiesActivity acts = launch(ActivitiesActivity.class);
		PTRListView list = (PTRListView) acts.findViewById(R.id.main_activities_list);
		waitFor(() -> rows(list) == 3);
		tap(list, 0);
		Act4YhqActivity yhq = follow(acts);
		PTRListView products = (PTRListView) yhq.findViewById(R.id.actdetail_list);
		waitFor(() -> rows(products) == 5);
		assertEquals("http://upload.shop.example/images/acts/yhq-week-top.png", yhq.findViewById(R.id.img).getTag());
		String shown = texts(products);
		assertTrue(shown, shown.startsWith("海底捞9折优惠券\n￥0\n￥120\n人均：120|浏览：107人\n海曙区中山东路188号\n"));

		tap(products, 1);
		CouponDetailActivity detail = follow(yhq);
		assertEquals(2, detail.getIntent().getIntExtra("id", 0));
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("星巴克(鼓楼店)"));
	}

	@Test
	public void couponActivityLoadsItsLaterPagesAtTheEnd() {
		JsonObject big = activities().get(0).getAsJsonObject();
		JsonArray products = new JsonArray();
		// Ids cycle from 1 to 17, so the 25 products repeat ids: one full page of 20 plus 5.
		for (int i = 0; i < 25; i++) {
			products.add(1 + i % 17);
		}
		big.add("products", products);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Act4YhqActivity.class);
		Act4YhqActivity yhq = launch(intent.putExtra("id", "1"));
		PTRListView list = (PTRListView) yhq.findViewById(R.id.actdetail_list);
		waitFor(() -> rows(list) == 20);
		// After a full first page the footer stays visible; a short second page hides it.
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		scrollToEnd(list);
		waitFor(() -> rows(list) == 25);
		assertEquals(View.GONE, footer(list).getVisibility());
		// Position 19 is item 18, as the pull header is 0; item 18 has id 1 + 18 % 17 = 2.
		assertEquals("星巴克买一送一券", ((zju.cst.nnkou.bean.ProductsInfo.Data) list.getItemAtPosition(19)).getTitle());

		// products gone meanwhile: the next page comes back empty and the rows shown stay
		pullToRefresh(list);
		waitFor(() -> rows(list) == 20);
		// Removing five after the refresh leaves 20 products, so the second page asked for next is
		// empty.
		for (int i = 0; i < 5; i++) products.remove(0);
		scrollToEnd(list);
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(20, rows(list));
	}
}
