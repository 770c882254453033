/*
 * Overlay drawn on top of the camera preview; it gets the framing rectangle from CameraManager,
 * which is the same rectangle the scanner uses.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

import zju.cst.nnkou.R;

/**
 * Drawn over the camera preview: the framing square with a border and the dimmed area around it.
 */
public final class ViewfinderView extends View {

	private static final int BORDER = 2;

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Uses the rectangle cached in CameraManager, so CameraManager.init must have run before
		// this view draws.
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		// Four mask rectangles: full-width bands above and below the frame, and side pieces level
		// with it, so no area is painted twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// Each border line is BORDER pixels thick and lies inside the frame edge.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + BORDER, paint);
		canvas.drawRect(frame.left, frame.bottom - BORDER, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + BORDER, frame.bottom, paint);
		canvas.drawRect(frame.right - BORDER, frame.top, frame.right, frame.bottom, paint);
	}

	/** Redraws the viewfinder, e.g. when scanning starts again. */
	public void drawViewfinder() {
		// invalidate schedules a new onDraw on the UI thread.
		invalidate();
	}
}
