package zju.cst.nnkou.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Pin;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.Utils;

import org.junit.Test;

/** The rules that paying and the payment account rest on. */
public class RulesTest extends PayTest {

	@Test
	public void messagesRoundTripEncryptedWithTheSessionKey() throws Exception {
		payHome(order("咖啡", 1, 20));
		Utils.getCR();
		String request = Utils.encode("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001040\">"
				+ "<mobileNumber>13700000001</mobileNumber><macType>01</macType></umspay>");
		assertFalse(request.contains("13700000001"));
		HttpTask task = Utils.getHttpTask(Info.httpURL, request);
		UmsGlobalInfo.netResult = null;
		UmsGlobalInfo.currentHttpTask = task;
		task.run();
		String reply = UmsGlobalInfo.netResult;
		assertTrue(Utils.decode(reply));
		assertTrue(UmsGlobalInfo.netResult.contains("<mobileMac>" + Utils.Md5Encode(ums.sms("13700000001")) + "</mobileMac>"));
		String[] part = reply.split("\\|");
		part[2] = (part[2].charAt(0) == 'A' ? "B" : "A") + part[2].substring(1);
		assertFalse(Utils.decode(String.join("|", part)));
		UmsGlobalInfo.netResult = null;
	}

	@Test
	public void pinBlockIsTheIsoFormat0OfPinAndCard() {
		Info.swipedPan = "6222020123";
		StringBuilder hex = new StringBuilder();
		for (byte b : Pin.pin2PinBlock("123456")) {
			hex.append(String.format("%02X", b & 0xff));
		}
		// 06123456FFFFFFFF xor 0000000622202012
		assertEquals("06123450DDDFDFED", hex.toString());
	}
}
