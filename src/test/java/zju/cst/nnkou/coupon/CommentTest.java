/*
 * Drives the comment form and the comment list through Robolectric on top of CouponBase's helpers.
 * A guest's submit is turned to the login screen, and a logged-in user's rating and preset phrase
 * reach the list. The private submit helper types text, taps submit and waits for the form to
 * finish, so callers only continue once the post has gone through. Both tests rely on the login
 * state that login(1) sets and on the backend returning rows newest first.
 */
package zju.cst.nnkou.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.LoginActivity;

public class CommentTest extends CouponBase {

	/**
	 * Waiting on isFinishing means the form closed itself after posting, so a later list refresh
	 * can already see the new comment.
	 */
	private static void submit(CommentActivity form, String text) {
		((EditText) form.findViewById(R.id.mycontent)).setText(text);
		click(form, R.id.submit);
		waitFor(form::isFinishing);
	}

	@Test
	public void aLoggedInUserRatesAndCommentsACoupon() throws Exception {
		// a guest who reaches the form through the sample detail's row is asked to log in
		TestProductsDetailActivity sample = launch(TestProductsDetailActivity.class);
		click(sample, R.id.mycomment);
		CommentActivity guest = follow(sample);
		// With no user logged in, the submit shows the login toast and starts LoginActivity
		// instead of posting; assertOpens consumes that started intent.
		click(guest, R.id.submit);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertOpens(guest, LoginActivity.class);

		login(1);
		CouponDetailActivity detail = open(CouponDetailActivity.class, 2);
		click(detail, R.id.publish_commentsrl);
		CommentActivity form = follow(detail);
		((RatingBar) form.findViewById(R.id.rating)).setRating(3);
		// Tapping the tv2 preset copies its text into the content box, which the next two lines
		// read back and compare.
		click(form, R.id.tv2);
		String preset = ((TextView) form.findViewById(R.id.tv2)).getText().toString();
		assertEquals(preset, ((EditText) form.findViewById(R.id.mycontent)).getText().toString());
		click(form, R.id.submit);
		waitFor(form::isFinishing);

		click(detail, R.id.check_commentsrl);
		CommentListActivity comments = follow(detail);
		ListView list = (ListView) comments.findViewById(R.id.main_activities_list);
		// Position 0 is the pull-to-refresh header, so a count above 1 means at least one comment
		// row has arrived; row 1 is then the newest comment.
		waitFor(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		// texts() joins the row's texts with newlines, so the row starts with the user name, then
		// the posted preset.
		assertTrue(texts(row).startsWith("小牛\n" + preset + "\n"));
		assertEquals(3f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0);
	}

	@Test
	public void theListPublishesWithItsTypeAfterLoginAndRefreshesNewestFirst() throws Exception {
		// As the JFT detail opens it for product 16
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
				.putExtra("id", 16).putExtra("type", 4);
		CommentListActivity comments = launch(intent);
		ListView list = (ListView) comments.findViewById(R.id.main_activities_list);
		// The list for this product starts empty, so the no-data view is shown before anything is
		// published.
		waitFor(() -> shown(comments, R.id.no_data_activities));
		click(comments, R.id.right_relative);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertOpens(comments, LoginActivity.class);

		login(1);
		click(comments, R.id.right_relative);
		// peekNextStartedActivity reads the publish intent without taking it off the queue.
		Intent publish = shadowOf(comments).peekNextStartedActivity();
		assertEquals(4, publish.getIntExtra("type", 0));
		submit((CommentActivity) follow(comments), "第一条");
		click(comments, R.id.right_relative);
		submit((CommentActivity) follow(comments), "第二条");

		// Clicking the header row asks for a refresh, and idling the main looper runs the posted
		// work. The count of 3 is the header plus the two comments, and rows 1 and 2 show them
		// newest first.
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(row(list, 1).contains("第二条"));
		assertTrue(row(list, 2).contains("第一条"));
		// Once rows exist, the no-data view is no longer VISIBLE.
		assertFalse(shown(comments, R.id.no_data_activities));
	}
}
