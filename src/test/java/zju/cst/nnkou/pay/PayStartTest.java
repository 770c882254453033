package zju.cst.nnkou.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.util.Info;

import org.junit.Test;

import zju.cst.nnkou.R;

/** The pay button starts the module; the order check opens the pay home. */
public class PayStartTest extends PayTest {

	@Test
	public void payButtonChecksTheOrderAndOpensThePayHome() throws Exception {
		PayOrderActivity pay = order("双人套餐&饮料", 2, 88.5);
		click(pay, R.id.pay);
		MainActivity main = next(pay);
		assertEquals("牛扣网", text(main, R.id.tv_merchant));
		assertEquals("￥88.50元", text(main, R.id.tv_money));
		assertEquals("双人套餐&饮料", text(main, R.id.tv_orderinfo));
		assertEquals(lastOrder().get("id").getAsString(), text(main, R.id.tv_orderId));
		// no account saved: not logged in, and the user centre asks to log in
		assertTrue(!Info.loggedIn && main.findViewById(R.id.ll_nolog).isShown());
		click(main, R.id.re_yonghu);
		UmsUserMode login = next(main);
		assertEquals("手机号/邮箱名/登录名", ((android.widget.EditText) login.findViewById(R.id.et_user)).getHint().toString());
	}
}
