/*
 * Drives the e-ticket, gift card and local delivery list screens from the home tiles, checking the
 * banner pager, row taps, the filter and sort tabs, and the intents these start. Each test reaches
 * a list through the inherited steps (home, follow, rows) and then works the filter popup through
 * choose. choose clicks a tab, taps entries in the popup's left and right lists, and idles the
 * main looper so the new results can be bound. Counts and titles come from the adapter wrapped by
 * the list's HeaderViewListAdapter. ListView position 0 is the pull header, so position 1 is
 * always the first product.
 */
package zju.cst.nnkou.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.EticketInfo;
import zju.cst.nnkou.bean.GiftCardInfo;
import zju.cst.nnkou.home.HomeActivity;

/** The e-ticket, gift card and local delivery lists. */
public class EticketListTest extends EticketTest {

	/**
	 * Reads the enabled state of the first three dots under R.id.ll. The banner marks its current
	 * page by disabling that page's dot, so {false, true, true} means page 0 is shown.
	 */
	private static boolean[] dots(Activity list) {
		LinearLayout ll = (LinearLayout) list.findViewById(R.id.ll);
		return new boolean[] {ll.getChildAt(0).isEnabled(), ll.getChildAt(1).isEnabled(), ll.getChildAt(2).isEnabled()};
	}

	@Test
	public void eticketListShowsTheBannerAndTheRowsAndARowOpensItsProduct() {
		HomeActivity home = home();
		click(home, R.id.eticket);
		EticketListActivity list = follow(home);
		assertEquals("电子券", text(list, R.id.title));
		// Waits for exactly four product rows; getItemAtPosition(1) is the first of them because
		// position 0 is the header.
		ListView lv = rows(list, 4);
		EticketInfo.Data first = (EticketInfo.Data) lv.getItemAtPosition(1);
		assertEquals("万达影城2D电影票", first.getTitle());
		// the banner: the three most viewed e-tickets, the first page marked by its dot
		assertEquals("￥25", ((TextView) page(list, "星巴克中杯饮品券").findViewById(R.id.product_price)).getText().toString());
		assertTrue(java.util.Arrays.equals(new boolean[] {false, true, true}, dots(list)));
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
		// setCurrentItem leaves its page-change work queued on the main looper. Idling runs that
		// work before the dots are read again, after which the second dot is the disabled one.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(java.util.Arrays.equals(new boolean[] {true, false, true}, dots(list)));
		page(list, "星巴克中杯饮品券").performClick();
		// A banner page click starts that product's detail with its id in the "id" extra.
		assertEquals(9, shadowOf(list).getNextStartedActivity().getIntExtra("id", 0));

		// tap adds one for the header, so tap(lv, 1) clicks ListView position 2, the second
		// product. Its intent carries that row's id and title.
		tap(lv, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(GiftCardDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("id", 0));
		assertEquals("海底捞双人套餐", open.getStringExtra("title"));
	}

	@Test
	public void aBannerPageOpensItsOwnProductUnderItsTitle() {
		HomeActivity home = home();
		click(home, R.id.giftcard);
		GiftCardListActivity list = follow(home);
		rows(list, 3);
		ListView lv = (ListView) list.findViewById(R.id.yhqs_list);
		// Tab 1 is the area tab: left entry 2 picks a district, right entry 1 picks a circle
		// within it.
		choose(list, 1, 2, 1); // 江东区 / 万达广场
		only(lv, "万达影城观影卡");
		choose(list, 1, 3, 0); // 江北区 / 全部: the circle goes
		only(lv, "好利来100元礼品卡");
		choose(list, 1, 2, 2); // 世纪东方, of 江东区
		only(lv, "丝芙兰200元礼品卡");
		// After the filters, the banner still shows a page for the remaining product. next waits
		// for the detail to be started before following it.
		page(list, "丝芙兰200元礼品卡").performClick();
		GiftCardDetailActivity detail = next(list);
		// The detail fills its shop name after its own request returns, so the text is compared
		// only once it is non-empty.
		waitFor(() -> text(detail, R.id.shopname).length() > 0);
		assertEquals("丝芙兰200元礼品卡", text(detail, R.id.shopname));
		assertEquals("丝芙兰200元礼品卡", text(detail, R.id.title));
	}

	private static PopupWindow popup() {
		// Reads the popup most recently registered with the shadow application, which is the one
		// the tab just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens tab i of the list and taps entry j of its left list (if any) and then entry k of its right one. */
	private static void choose(Activity list, int tab, int j, int k) {
		// Tabs are the children of R.id.sortstab in order, so tab indexes 0, 1 and 2 select the
		// first three children.
		ViewGroup tabs = (ViewGroup) list.findViewById(R.id.sortstab);
		tabs.getChildAt(tab).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ListView left = (ListView) popup.getContentView().findViewById(R.id.listView);
		ListView right = (ListView) popup.getContentView().findViewById(R.id.listView2);
		// A popup without listView2 has a single list. In that case j is ignored and k picks from
		// that list.
		if (right == null) {
			right = left;
		} else {
			// getView builds a fresh row and clicks it, so this relies on the row's own click
			// listener rather than on an item click. The left tap comes first because the
			// right-hand index is relative to the group chosen on the left.
			left.getAdapter().getView(j, null, left).performClick();
		}
		right.getAdapter().getView(k, null, right).performClick();
		// Runs the work the clicks queued on the main looper, so the filtered request is issued
		// before the caller starts waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a gift card or local delivery list shows just this product. */
	private static void only(ListView lv, String title) {
		// Succeeds only when the wrapped adapter holds exactly one row and that row, at position 1
		// after the header, has the given title.
		waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 1
				&& title.equals(((GiftCardInfo.Data) lv.getItemAtPosition(1)).getTitle()));
	}

	@Test
	public void reorderedRowsOfStoresWithoutAnAddressShowNone() {
		// Runs the welcome screen first, so the cached lists exist before the three screens are
		// launched directly.
		start();
		Class<?>[] screens = {EticketListActivity.class, GiftCardListActivity.class, ExpressListActivity.class};
		for (int n = 0; n < 3; n++) {
			Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), screens[n]));
			// The three screens hold 4, 3 and 2 rows respectively, hence 4 - n.
			ListView lv = rows(list, 4 - n);
			Object first = lv.getItemAtPosition(1);
			storesWithoutAddress(() -> {
				choose(list, 2, 0, 2); // 价格低到高
				// Compares by reference: the wait ends once position 1 holds a different object,
				// meaning the reordered response has been bound.
				waitFor(() -> lv.getItemAtPosition(1) != first);
				assertNoAddress(lv, R.id.JFTAddress);
			});
		}
	}

	/**
	 * Joins the titles from position 1 up to the footers, skipping the header; an empty list gives
	 * "". Every row is cast to EticketInfo.Data.
	 */
	private static String titles(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(((EticketInfo.Data) lv.getItemAtPosition(i)).getTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void theTabsFilterAndOrderTheListAndBackClosesAnOpenTabFirst() {
		start();
		EticketListActivity list = launch(EticketListActivity.class);
		ListView lv = rows(list, 4);
		ViewGroup tabs = (ViewGroup) list.findViewById(R.id.sortstab);

		choose(list, 0, 2, 2); // 休闲娱乐 / 电影
		// The chosen child replaces the tab's label, and the same text is shown as a toast.
		assertEquals("电影", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("电影", ShadowToast.getTextOfLatestToast());
		rows(list, 1);
		assertEquals("万达影城2D电影票", titles(lv));

		// The category and area filters combine: a category plus a circle that has nothing in that
		// category gives zero rows.
		choose(list, 1, 1, 1); // 海曙区 / 天一广场: no cinema there
		rows(list, 0);
		// Clearing the category keeps the area filter, so one row remains.
		choose(list, 0, 0, 0); // 全部分类
		rows(list, 1);
		assertEquals("海底捞双人套餐", titles(lv));
		choose(list, 1, 1, 0); // 海曙区 / 全部: the whole district
		rows(list, 2);
		choose(list, 1, 2, 1); // 江东区 / 万达广场
		rows(list, 1);
		assertEquals("万达影城2D电影票", titles(lv));
		choose(list, 1, 0, 0); // 全部区域
		rows(list, 4);

		// Sort entries 2 and 3 order by ascending and descending price; waitFor lets the reordered
		// response arrive.
		choose(list, 2, 0, 2); // 价格低到高
		waitFor(() -> titles(lv).equals("星巴克中杯饮品券 万达影城2D电影票 海底捞双人套餐 瑜伽月卡"));
		choose(list, 2, 0, 3); // 价格高到低
		waitFor(() -> titles(lv).equals("瑜伽月卡 海底捞双人套餐 万达影城2D电影票 星巴克中杯饮品券"));

		// With tab 1's popup open, the first back press only closes the popup and the screen stays
		// open; only the second back press finishes it.
		tabs.getChildAt(1).performClick();
		list.onBackPressed();
		assertFalse(popup().isShowing());
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void theHomeTileOpensTheLocalDeliveryListWhoseRowsOpenAsDelivered() {
		HomeActivity home = home();
		click(home, R.id.express);
		ExpressListActivity list = follow(home);
		assertEquals("本地配送", text(list, R.id.title));
		ListView lv = rows(list, 2);
		tap(lv, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(14, open.getIntExtra("id", 0));
		assertEquals("好利来生日蛋糕配送", open.getStringExtra("title"));
		// Rows and banner pages of this list both start the detail with "type" 1.
		assertEquals(1, open.getIntExtra("type", 0));
		page(list, "同城鲜花速递").performClick();
		open = shadowOf(list).getNextStartedActivity();
		assertEquals(13, open.getIntExtra("id", 0));
		assertEquals("同城鲜花速递", open.getStringExtra("title"));
		assertEquals(1, open.getIntExtra("type", 0));

		// District entry 4, circle entry 1. Switching to district 3 with right entry 0 drops the
		// circle and filters by the whole district.
		choose(list, 1, 4, 1); // 鄞州区 / 印象城
		only(lv, "同城鲜花速递");
		choose(list, 1, 3, 0); // 江北区 / 全部: the circle goes
		only(lv, "好利来生日蛋糕配送");
		choose(list, 1, 0, 0); // 全部区域
		rows(list, 2);
	}
}
