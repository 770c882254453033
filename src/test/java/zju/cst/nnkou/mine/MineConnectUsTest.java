/*
 * Tests the contact screen, which refuses an empty suggestion and sends one together with a
 * contact. It also tests the publish-product screen. Both screens open the phone dialer at the
 * same number, checked by assertDialer.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;

/** MineConnectUs and MinePublishProduct: a suggestion to the shop, and its phone. */
public class MineConnectUsTest extends MineScreens {

	@Test
	public void aSuggestionIsSentWithItsContactAndCallOpensTheDialer() throws Exception {
		newUser();
		MineConnectUs us = open(R.id.row_connect_us);
		click(us, R.id.suggestion_btn);
		// An empty suggestion is refused at once, so the latest toast is read directly instead of
		// waiting for it.
		assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) us.findViewById(R.id.suggestion)).setText("希望多上些电影票");
		((EditText) us.findViewById(R.id.edt_contact)).setText("QQ 12345");
		click(us, R.id.suggestion_btn);
		toast("留言提交成功");
		click(us, R.id.call);
		assertDialer(us);
	}

	@Test
	public void publishingAProductMeansCallingTheShop() {
		MinePublishProduct publish = open(R.id.row_publish);
		click(publish, R.id.mine_call_us);
		assertDialer(publish);
	}

	/**
	 * Takes the next started intent; it must be an ACTION_DIAL intent to the shop's number, and
	 * nothing else.
	 */
	private static void assertDialer(Activity a) {
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
