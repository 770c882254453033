/*
 * Drives the messages screen that the Mine tab opens for user 1, checking it against the backend's
 * messages. Every test logs in, opens the screen through MineScreens.open and waits for the first
 * page of 20 rows, because rows load in the background. The tests then cover three things: the
 * unread dot and how a tap marks a row read, the screen and extras that each message type starts,
 * and paging at the list's end.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import zju.cst.nnkou.R;

/** MineMessagesActivity: the user's messages; a tap marks one read and opens what it names. */
public class MineMessagesTest extends MineScreens {

	@Test
	public void theMessagesShowUnreadOnesAndATapMarksOneRead() throws Exception {
		login(1);
		MineMessagesActivity messages = open(R.id.row_messages);
		ListView list = (ListView) messages.findViewById(R.id.mine_coupon_list);
		waitRows(list, 20);
		// Row 5 is a notice whose dot is visible, while the dot of row 6 is invisible, so the dot
		// follows each row's own read state.
		View notice = row(list, 5);
		assertEquals("牛扣周报第16期：本周新上优惠\n", texts(notice));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.red).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 6).findViewById(R.id.red).getVisibility());

		// performItemClick takes a list position, which counts the header, while row() takes an
		// adapter position, so the header count is added here.
		list.performItemClick(notice, 5 + list.getHeaderViewsCount(), 0);
		// A notice that names nothing to open starts no activity.
		assertNull(shadowOf(messages).getNextStartedActivity());
		// Item 0 of the list's own adapter is the header, so clicking it reloads the list; the
		// tapped row shows as read only after that reload.
		list.getAdapter().getView(0, null, list).performClick(); // the pull-to-refresh header
		waitFor(() -> row(list, 5).findViewById(R.id.red).getVisibility() == View.INVISIBLE);
		// The refresh replaces the first page rather than appending to it, so the count stays at
		// 20.
		assertEquals(20, rows(list));
	}

	@Test
	public void eachTypeOpensItsScreenWithItsExtras() throws Exception {
		login(1);
		MineMessagesActivity messages = open(R.id.row_messages);
		ListView list = (ListView) messages.findViewById(R.id.mine_coupon_list);
		waitRows(list, 20);
		// Rows 0 to 4 hold one message of each type, and tap fails unless the expected class was
		// started.
		Intent prize = tap(messages, list, 0, PrizeActivity.class);
		assertEquals(1, prize.getIntExtra("type", 0));
		assertEquals(1, prize.getIntExtra("id", 0));
		assertEquals("S20260301", prize.getStringExtra("scanid"));
		Intent act = tap(messages, list, 1, ActsDetailActivity.class);
		assertEquals("3", act.getStringExtra("id"));
		assertEquals("http://upload.shop.example/acts/shake.html", act.getStringExtra("url"));
		// Only the page-type message at row 3 carries timeRemain; the activity message leaves it
		// unset.
		assertNull(act.getStringExtra("timeRemain"));
		Intent register = tap(messages, list, 2, PrizeActivity.class);
		assertEquals(3, register.getIntExtra("type", 0));
		assertEquals(2, register.getIntExtra("id", 0));
		Intent page = tap(messages, list, 3, ActsDetailActivity.class);
		assertEquals("http://upload.shop.example/acts/yhq-week.html", page.getStringExtra("url"));
		assertEquals("2012-12-12", page.getStringExtra("timeRemain"));
		assertEquals("11", tap(messages, list, 4, FreeStoreDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void theNextPageLoadsAtTheListsEnd() throws Exception {
		login(1);
		MineMessagesActivity messages = open(R.id.row_messages);
		ListView list = (ListView) messages.findViewById(R.id.mine_coupon_list);
		waitRows(list, 20);
		// Reaching the end requests the second page.
		scrollToEnd(list);
		// A drag made while that page loads must not request it again; a duplicate load would give
		// more than the 21 rows awaited below.
		drag(list); // again, while the page loads
		waitRows(list, 21);
		assertEquals("牛扣周报第1期：本周新上优惠\n", texts(row(list, 20)));
	}

	/**
	 * Clicks the row at an adapter position, fails unless the next started activity is of the
	 * given class, and returns its intent so the caller can read the extras.
	 */
	private static Intent tap(MineMessagesActivity messages, ListView list, int position, Class<?> screen) {
		list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(messages).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
