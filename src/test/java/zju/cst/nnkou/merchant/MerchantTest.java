/*
 * Gives the merchant tool tests their common steps: reaching a screen the way a logged-in merchant
 * does from the Mine tab, and putting paid e-ticket orders into the test backend. Every order
 * added is kept in a list so a test can look it up by one of its codes, and the after-test hook
 * takes all of them out of the backend again, leaving the next test with the orders it started
 * with.
 */
package zju.cst.nnkou.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;
import zju.cst.nnkou.home.MainTabActivity;
import zju.cst.nnkou.mine.MyNiuKouUserActivity;

/** Base of the merchant tools' tests: the merchant's Mine tab and paid orders of e-tickets. */
public abstract class MerchantTest extends AppTest {
	/**
	 * Orders this test put into the backend; cleared from the backend after each test.
	 */
	private final List<JsonObject> added = new ArrayList<JsonObject>();

	/** Logs the user in and opens the screen of the Mine tab's row, as the user taps it. */
	protected <T extends Activity> T openFromMine(int uid, int row) throws Exception {
		return launch(fromMine(uid, row));
	}

	/** The screen the Mine tab's row starts when the logged-in user taps it. */
	protected Intent fromMine(int uid, int row) throws Exception {
		// The user must be logged in before the main screen is launched, so the Mine tab shows
		// that user's rows.
		login(uid);
		MainTabActivity main = launch(MainTabActivity.class);
		click(main, R.id.btn_mine);
		MyNiuKouUserActivity mine = launch(tabIntent(main));
		click(mine, row);
		// Returns the intent the row's tap starts rather than the screen, so a caller can launch
		// it or build it with its own controller.
		return shadowOf(mine).getNextStartedActivity();
	}

	/**
	 * A paid order (user 1) of num pieces of the product; returns their new e-ticket codes joined
	 * by "," as the user's exchange code shows them.
	 */
	protected String paidOrder(int productId, int num) {
		JsonObject p = backend.product(productId);
		JsonArray codes = new JsonArray();
		Random random = new Random();
		// Each code is two zero-padded six-digit numbers, always twelve digits; 42 and 7 give
		// "000042000007".
		for (int i = 0; i < num; i++) codes.add(String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000)));
		JsonObject o = new JsonObject();
		o.addProperty("uid", 1);
		o.add("productId", p.get("id"));
		o.add("title", p.get("title"));
		o.add("storeId", p.get("storeId"));
		o.addProperty("num", num);
		o.addProperty("type", 0);
		o.add("price", p.get("price"));
		// The total is price times quantity, so a price of 168 and two pieces give 336.
		o.addProperty("total", p.get("price").getAsDouble() * num);
		o.addProperty("nbNum", 0);
		o.addProperty("status", 1);
		o.add("code", codes.get(0));
		o.add("codes", codes);
		o.addProperty("used", 0);
		o.addProperty("addTime", "2026-03-01 10:00:00");
		// The lock is held while the highest id is found and the order added, so no other order
		// can take the same id in between.
		synchronized (backend.orders) {
			long id = 0;
			for (JsonElement e : backend.orders) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
			o.addProperty("id", id + 1);
			backend.orders.add(o);
		}
		added.add(o);
		List<String> all = new ArrayList<String>();
		for (JsonElement c : codes) all.add(c.getAsString());
		return String.join(",", all);
	}

	protected JsonObject orderOf(String code) {
		for (JsonObject o : added) {
			// Matches by prefix, so the comma-joined string paidOrder returns finds its order
			// through the first code; no match gives null.
			if (code.startsWith(o.get("code").getAsString())) return o;
		}
		return null;
	}

	/**
	 * Removes only this test's own orders, so orders the backend started with stay.
	 */
	@After
	public void removeOrders() {
		synchronized (backend.orders) {
			for (JsonObject o : added) backend.orders.remove(o);
		}
	}
}
