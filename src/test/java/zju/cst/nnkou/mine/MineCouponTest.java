/*
 * Tests the coupon screen and the pocket of collected items. Seeded user 1 has three coupons, and
 * a new user has none. Pocket tests insert collect records straight into backend.collects with
 * collect. They delete through the edit button or a long press and count what remains with
 * collected.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import zju.cst.nnkou.R;

/** MineCoupon and NiuNiuPocket: the user's coupons and what the user collected. */
public class MineCouponTest extends MineScreens {

	@Test
	public void myCouponsListTheUsersCoupons() throws Exception {
		login(1);
		MineCoupon screen = open(R.id.row_coupon);
		ListView list = (ListView) screen.findViewById(R.id.mine_coupon_list);
		// Seeded user 1 owns three coupons, so the list must reach three rows.
		waitRows(list, 3);
		String shown = texts(list);
		assertTrue(shown, shown.contains("星巴克(鼓楼店)\n星巴克买一送一券\n2026-01-01至2027-12-31"));
		assertEquals(View.GONE, screen.findViewById(R.id.tg_no_data).getVisibility());
	}

	@Test
	public void aUserWithoutCouponsSeesTheNoDataText() throws Exception {
		newUser();
		MineCoupon screen = open(R.id.row_coupon);
		waitFor(() -> screen.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		// A user without coupons gets an empty list and the no-data text.
		assertEquals(0, rows((ListView) screen.findViewById(R.id.mine_coupon_list)));
	}

	@Test
	public void thePocketsEditButtonShowsDeleteWhichRemovesOneAndReloads() throws Exception {
		int uid = newUser();
		collect(uid, 7);
		collect(uid, 10);
		NiuNiuPocket pocket = open(R.id.row_pocket);
		ListView list = (ListView) pocket.findViewById(R.id.mine_coupon_list);
		waitRows(list, 2);
		assertTrue(texts(row(list, 0)).startsWith("好利来(老外滩店)\n好利来100元礼品卡\n"));
		// Delete buttons stay hidden until edit mode is turned on.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());

		click(pocket, R.id.right_relative);
		waitFor(() -> row(list, 0).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		row(list, 0).findViewById(R.id.delete).performClick();
		toast("删除成功");
		waitRows(list, 1);
		// Deleting the first row (product 7) leaves product 10 as the only row.
		assertTrue(texts(row(list, 0)).startsWith("海底捞(天一店)\n海底捞双人套餐\n"));
		assertEquals(1, collected(uid));
	}

	@Test
	public void aLongPressShowsThatRowsDeleteAndAnEmptyPocketShowsNoData() throws Exception {
		int uid = newUser();
		collect(uid, 7);
		NiuNiuPocket pocket = open(R.id.row_pocket);
		ListView list = (ListView) pocket.findViewById(R.id.mine_coupon_list);
		waitRows(list, 1);
		View row = row(list, 0);
		// Position 1 is row 0 counting the list's header; a long press shows only that row's
		// delete button.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		waitFor(() -> pocket.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));
		assertEquals(0, collected(uid));
	}

	/** What the coupons screens' collect button leaves in the pocket. */
	private void collect(int uid, int product) {
		JsonObject c = new JsonObject();
		c.addProperty("uid", uid);
		c.addProperty("id", product);
		c.addProperty("type", 1);
		synchronized (backend.collects) {
			backend.collects.add(c);
		}
	}

	/**
	 * Counts every collect record whose uid matches; zero when the user has none.
	 */
	private int collected(int uid) {
		int n = 0;
		for (JsonElement e : backend.collects) {
			if (e.getAsJsonObject().get("uid").getAsInt() == uid) n++;
		}
		return n;
	}
}
