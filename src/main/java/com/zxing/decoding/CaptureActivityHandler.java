/*
 * Runs on the activity's thread and drives a small state machine. Each frame request is delivered
 * to decodeHandler on a separate decode thread, which tries to decode and posts decode_succeeded
 * or decode_failed back here. A failure immediately requests another frame, while a success parks
 * the loop in SUCCESS until the activity sends restart_preview. Auto focus repeats only in
 * PREVIEW, and quitSynchronously moves to DONE, stops the preview and ends the decode thread.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.CaptureActivity;

/**
 * Runs the scan loop of CaptureActivity: asks the camera for a preview frame, decodes it on the
 * decode thread, and either hands the result to the activity or asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {

	private static final String BARCODE_BITMAP = "barcode_bitmap";

	/**
	 * PREVIEW means a frame is being scanned; SUCCESS means a result was handed over and scanning
	 * waits; DONE means shut down.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final MultiFormatReader reader;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	/**
	 * @param decodeFormats the formats to look for; null means QR codes
	 * @param characterSet the text encoding of the codes; null lets the reader guess
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty list also falls back to QR only.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// One reader, used only on the decode thread.
		reader = new MultiFormatReader();
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Messages to this handler run on the decode thread, which keeps decoding off the
		// activity's thread.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		// Starting in SUCCESS lets restartPreviewAndDecode pass its check and send the first frame
		// request.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// keeps focusing while scanning
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			// Staying in SUCCESS halts both the frame loop and auto focus until restart_preview
			// arrives.
			state = State.SUCCESS;
			Bitmap barcode = (Bitmap) message.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			// no code in that frame: try the next one
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			break;
		}
	}

	/** Stops the preview and the decode thread; waits until the thread has ended. */
	public void quitSynchronously() {
		// DONE is set first, so an auto_focus message that arrives later does not start focusing
		// again.
		state = State.DONE;
		CameraManager.get().stopPreview();
		// quit discards decode requests still queued, and join waits for a decode that is already
		// running.
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Results posted by the last decode are removed, so the activity gets no callback after
		// shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The state check makes extra restart_preview messages harmless while a scan is already
		// running.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}

	/** On the decode thread: looks for a code in the whole NV21 frame. */
	private void decode(byte[] data, int width, int height) {
		// Uses the whole frame rather than the framing rectangle, with no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult = null;
		try {
			// decodeWithState reuses the hints set in the constructor, and reset clears the reader
			// after every attempt, found or not.
			rawResult = reader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// no code found
		} finally {
			reader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(this, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail is a downscaled grey copy of the frame, sent along so the activity can
			// show what was scanned.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), 0,
					source.getThumbnailWidth(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(this, R.id.decode_failed).sendToTarget();
		}
	}
}
