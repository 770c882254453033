/*
 * Checks the merchant's manual code check: a code is typed on the verify screen, the screen looks
 * it up, and either opens the ticket's detail or shows a refusal toast. Confirming on the detail
 * marks the order used, and the use must appear in the trading records afterwards.
 */
package zju.cst.nnkou.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.MineTradingRecord;
import zju.cst.nnkou.mine.MineVerifyYzm;
import zju.cst.nnkou.mine.VerifyYzm;

public class VerifyCodeTest extends MerchantTest {

	private static void lookUp(MineVerifyYzm screen, String code) {
		((EditText) screen.findViewById(R.id.yzm)).setText(code);
		// Toasts are reset before the click, so the wait sees only the toast this lookup shows.
		ShadowToast.reset();
		click(screen, R.id.sure);
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void aSoldTicketsCodeIsShownThenUsedAndRecorded() throws Exception {
		// One piece of product 7, so unit price and total are the same, 168.
		String code = paidOrder(7, 1);
		MineVerifyYzm screen = openFromMine(2, R.id.row_verify);
		lookUp(screen, code);
		VerifyYzm detail = follow(screen);
		assertEquals("验证码验证\n商家：\n海底捞(天一店)\n电子票：\n海底捞双人套餐\n数量：\n1\n单价：\n168\n总价：\n168\n确认使用\n",
				texts(detail.findViewById(android.R.id.content)));
		ShadowToast.reset();
		click(detail, R.id.sure);
		waitFor(detail::isFinishing);
		assertEquals("使用成功", ShadowToast.getTextOfLatestToast());
		// The order in the backend must be marked used after the confirm.
		assertEquals(1, orderOf(code).get("used").getAsInt());

		MineTradingRecord records = launch(MineTradingRecord.class);
		waitFor(() -> TradingRecordTest.rows(records).toString().contains("验证码：" + code));
	}

	@Test
	public void aUsedAnUnknownOrAnotherShopsCodeIsRefused() throws Exception {
		// An order of product 9, whose store is not one of this merchant's.
		String other = paidOrder(9, 1);
		MineVerifyYzm screen = openFromMine(2, R.id.row_verify);
		// This code belongs to an order the backend already holds as used.
		lookUp(screen, "480213775906");
		assertEquals("该验证码已使用", ShadowToast.getTextOfLatestToast());
		lookUp(screen, "000000000001");
		assertEquals("验证码不存在", ShadowToast.getTextOfLatestToast());
		lookUp(screen, other);
		assertEquals("该验证码不是本店的电子票", ShadowToast.getTextOfLatestToast());
		// None of the three refusals may open the detail screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
