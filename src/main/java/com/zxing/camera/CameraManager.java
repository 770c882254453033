/*
 * Process-wide singleton around the android.hardware.Camera used by the scan screen. init must run
 * before get returns anything. After that the screen calls openDriver with its surface, then
 * startPreview, then requestPreviewFrame and requestAutoFocus repeatedly, and ends with
 * stopPreview and closeDriver. Each request stores its target handler and message code in fields
 * that the one-shot callbacks read and then clear, so a handler gets at most one message per
 * request and none after stopPreview.
 */
package com.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera of the scan screen: opens the device's back camera on a surface, runs its
 * preview, hands single preview frames (NV21 bytes) to a handler and keeps the auto focus going.
 */
public final class CameraManager {

	/** Time between two auto focus runs while previewing. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Null until init runs, and get returns null before that.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private Rect framingRect;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/** Sends the next preview frame once: what = previewMessage, arg1/arg2 = size, obj = bytes. */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// previewSize is read once in openDriver, so every frame reports that size.
				previewHandler.obtainMessage(previewMessage, previewSize.width,
						previewSize.height, data).sendToTarget();
				// Clearing the handler makes each request deliver a single frame, even if the
				// camera calls back again.
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The delay spaces out the focus runs; the receiver calls requestAutoFocus again
				// on that message, as CaptureActivityHandler does, which keeps focusing going.
				autoFocusHandler.sendEmptyMessageDelayed(autoFocusMessage, AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	public static void init(Application context) {
		// Only the first call creates the instance; later calls keep the first context.
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the back camera and shows its preview on the holder's surface.
	 * @throws IOException when the device has no back camera or the surface can't take the preview
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// Skipped while a camera is held, so closeDriver must come first before a new surface can
		// be bound.
		if (camera == null) {
			// Camera.open() without an id opens the first back-facing camera and returns null when
			// there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			camera.setPreviewDisplay(holder);
			// the sensor is mounted landscape: turn the picture upright on a portrait screen
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				camera.setDisplayOrientation(90);
			}
			previewSize = camera.getParameters().getPreviewSize();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// previewing is reset only in stopPreview, so stopPreview must run first; otherwise
			// startPreview on a reopened camera does nothing.
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The one-shot callback is removed before stopping, so a pending frame cannot reach a
			// handler after scanning ends.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/** Asks for one preview frame, delivered to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		// Ignored unless previewing, so frames can only be requested between startPreview and
		// stopPreview.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Focuses once; handler gets message what a little after the focus ends. */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			camera.autoFocus(autoFocusCallback);
		}
	}

	/** The square in the middle of the screen where the user should hold the code. */
	public Rect getFramingRect() {
		// Computed once and cached, so later changes to the display metrics do not move it.
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The side is 3/5 of the shorter screen edge; on a 1080x1920 screen it is 648, with
			// left 216 and top 636.
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 5;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
