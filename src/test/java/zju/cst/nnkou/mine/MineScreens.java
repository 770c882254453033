/*
 * Shared helpers for the Mine tab's tests: creating a logged-in backend user of the test's own,
 * opening a screen by tapping its row on MyNiuKouUserActivity, counting and finding a list's rows
 * apart from its headers and footers, waiting for rows or toasts, and faking drags that page a
 * list.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.AppTest;

/** Base of the tests of the Mine tab's screens: a user of the test's own, rows, toasts. */
public abstract class MineScreens extends AppTest {
	/**
	 * A static counter, so uids stay unique across every test in the same JVM and never collide
	 * with the backend's lower seeded ids.
	 */
	private static int lastUid = 900;

	/** A new user with no coupons, cards, orders or points, logged in; its uid. */
	protected int newUser() throws Exception {
		// The pre-increment makes the first uid 901, whose account and mobile become
		// "13900000901".
		int uid = ++lastUid;
		JsonObject u = new JsonObject();
		u.addProperty("uid", uid);
		u.addProperty("account", "13900000" + uid);
		u.addProperty("nickname", "测试" + uid);
		u.addProperty("pwd", "123456");
		u.addProperty("mobile", "13900000" + uid);
		u.addProperty("rights", 0);
		u.addProperty("point", 0);
		synchronized (backend.users) {
			backend.users.add(u);
		}
		login(uid);
		return uid;
	}

	/** The screen that the Mine tab's row opens. */
	static <T extends Activity> T open(int row) {
		// A fresh Mine activity is launched on each call, and follow returns the activity that the
		// row's click started.
		MyNiuKouUserActivity mine = launch(MyNiuKouUserActivity.class);
		click(mine, row);
		return follow(mine);
	}

	/** The rows of the list's adapter (not its header and footers). */
	static int rows(ListView list) {
		// Casts to HeaderViewListAdapter, which the list uses once it has headers or footers; the
		// wrapped adapter's count leaves them out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The view the list shows for the adapter's row at position. */
	static View row(ListView list, int position) {
		// getChildAt counts only the views on screen. With one header and first visible position
		// 3, adapter position 5 is child 3; a row scrolled off screen gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Waits for the list to hold that many rows. */
	static void waitRows(ListView list, int n) {
		waitFor(() -> rows(list) == n);
		// Idling lays out the views for the new rows before callers read them, and the assert
		// fails if the count changed again during that idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n, rows(list));
	}

	/** Waits for a toast with that text. */
	static void toast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The user drags the list up until its end shows, quicker than a page loads. */
	static void scrollToEnd(ListView list) {
		while (list.getLastVisiblePosition() < list.getCount() - 1) drag(list);
	}

	/** The user drags the list up once, quicker than a page loads. */
	static void drag(ListView list) {
		// Moves from 80% of the height to 40% over one second of event time. The three events are
		// sent at once, so the drag ends before a page request can finish.
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y / 2, 0));
	}
}
