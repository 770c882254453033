/*
 * Checks the merchant's QR scanner from end to end: the scan screen is opened from merchant user
 * 2's Mine tab, and each camera frame the test builds holds a QR code of a coupon or an e-ticket
 * code. A frame is handed to the camera's preview callback, and the scanner's answer is read as
 * the screen it starts or the toast it shows. Coupons of the merchant's own stores go on to the
 * result screen where an amount is uploaded; e-ticket codes open the code check, and refused codes
 * leave the scanner ready for the next frame after a pause.
 */
package zju.cst.nnkou.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.CaptureActivity;
import zju.cst.nnkou.mine.MineTradingRecord;
import zju.cst.nnkou.mine.ScanResultActivity;
import zju.cst.nnkou.mine.VerifyYzm;

public class ScanTest extends MerchantTest {
	private ActivityController<CaptureActivity> scanner;
	private MediaPlayer beep;

	@Before
	public void sound() {
		// Gives every sound a 300 ms duration, so the scanner's beep can start playing under the
		// shadow media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Keeps the player the scanner creates, so the test can ask whether the beep played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
	}

	@After
	public void leave() {
		// Runs only when a scanner was opened; it is stopped and destroyed so its camera and any
		// pending scan work end with the test.
		if (scanner != null) scanner.pause().stop().destroy();
	}

	/** The merchant taps 扫一扫 on the Mine tab; the preview surface comes up. */
	private CaptureActivity openScanner() throws Exception {
		scanner = Robolectric.buildActivity(CaptureActivity.class, fromMine(2, R.id.row_scan)).setup();
		CaptureActivity scan = scanner.get();
		// The surface callback is called by hand with the preview view's holder, so the scanner
		// starts its preview before the test sends frames.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		return scan;
	}

	/** The camera sees a QR code of text: one NV21 preview frame. */
	private static void show(String text) throws Exception {
		// The camera is read from the manager's private field, so the frame matches the preview
		// size the scanner set.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is drawn at the full preview size, so each module maps straight onto frame
		// pixels.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds a full-size luma plane followed by chroma at half resolution, so 640 by 480
		// gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, leaving only the luma plane to carry the code.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luma 0 and light ones 255, giving the decoder a sharp black
				// and white image.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** A coupon's QR text as its detail screen makes it: Base64 of id#storeId#uid#content. */
	private static String coupon(int id, int storeId, String content) {
		// The user id is always 1; coupon(1, 1, "X") encodes "1#1#1#X".
		return Base64.encodeToString((id + "#" + storeId + "#1#" + content).getBytes(), Base64.DEFAULT);
	}

	private static Intent started(Activity a) {
		// The scan is decoded and checked later, so this waits until a start is queued and then
		// takes it from the queue.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aCouponOfTheShopIsScannedAndItsAmountUploaded() throws Exception {
		CaptureActivity scan = openScanner();
		show(coupon(1, 1, "海底捞9折优惠券"));
		Intent next = started(scan);
		assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
		// The coupon, store and user ids arrive as string extras, all three "1" here.
		assertEquals("1/1/1", next.getStringExtra("yhqid") + "/" + next.getStringExtra("storeid") + "/" + next.getStringExtra("userid"));
		assertTrue(shadowOf(beep).isReallyPlaying());
		Vibrator vibrator = (Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE);
		// A good scan also vibrates for 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());

		ScanResultActivity result = launch(next);
		assertTrue(texts(result.findViewById(android.R.id.content)).contains("海底捞9折优惠券"));
		((EditText) result.findViewById(R.id.money)).setText("88.8");
		click(result, R.id.positive);
		waitFor(result::isFinishing);
		assertEquals("交易成功，金额￥88.8", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		// The result is handed back by hand, and a successful result must finish the scanner.
		shadowOf(scan).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(scan.isFinishing());

		MineTradingRecord records = launch(MineTradingRecord.class);
		// The uploaded amount must show up in the trading records with its store and coupon.
		waitFor(() -> TradingRecordTest.rows(records).toString().contains("￥88.8 海底捞(天一店) 海底捞9折优惠券"));
	}

	@Test
	public void aTicketCodeScannedAfterARefusedOneOpensItsCheck() throws Exception {
		// Two pieces of product 7, so the check must show quantity 2 and a total of twice the unit
		// price.
		String code = paidOrder(7, 2);
		CaptureActivity scan = openScanner();
		show(Base64.encodeToString("999999999999".getBytes(), Base64.DEFAULT));
		waitFor(() -> "验证码不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Two seconds pass after a refusal before the next frame is shown, so the scanner has
		// restarted and takes the frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The frame holds all the order's codes joined by commas, as the user's exchange code
		// shows them.
		show(Base64.encodeToString(code.getBytes(), Base64.DEFAULT));
		VerifyYzm check = launch(started(scan));
		assertTrue(texts(check.findViewById(android.R.id.content)).contains("海底捞双人套餐\n数量：\n2\n单价：\n168\n总价：\n336\n"));
		click(check, R.id.sure);
		waitFor(check::isFinishing);
		// Confirming the check marks the order used in the backend.
		assertEquals(1, orderOf(code).get("used").getAsInt());
	}

	@Test
	public void anotherShopsCouponIsRefusedAndScanningRestarts() throws Exception {
		CaptureActivity scan = openScanner();
		show(coupon(2, 2, "星巴克买一送一券"));
		waitFor(() -> "您只能扫本店的优惠券".equals(ShadowToast.getTextOfLatestToast()));
		// A refused coupon must start nothing.
		assertNull(shadowOf(scan).peekNextStartedActivity());
		// a check answering an unexpected code: the error shows and scanning restarts too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// During this frame the backend answers the coupon check with an unexpected code, so the
		// error path runs.
		answering("nnkou.qr.ismyyhq", ODD_CODE, SERVER_ERROR, () -> show(coupon(1, 1, "海底捞9折优惠券")));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		show(coupon(4, 7, "海底捞(印象城)8.8折券"));
		// A coupon of store 7 counts as this merchant's and reaches the result screen with its id.
		assertEquals("4", started(scan).getStringExtra("yhqid"));
	}
}
