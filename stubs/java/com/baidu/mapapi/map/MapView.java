// Stand-in for the map SDK's map view, which can't be had here: see README, stubs.
// It draws a plain map ground with one marker in the middle for the place it is given, and the
// place's coordinates as text under the marker (also its content description, for readers).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private static final int GROUND = 0xFFE8E4D8;
	private static final int MARKER = 0xFFD93A3A;
	private static final int TEXT = 0xFF222222;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean hasPlace;
	private double lat, lng;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Centres the map on the place and marks it. */
	public void setPlace(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		hasPlace = true;
		setContentDescription(placeText());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND);
		if (!hasPlace) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(MARKER);
		canvas.drawCircle(cx, cy, 10 * density, paint);
		paint.setColor(TEXT);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(placeText(), cx, cy + 32 * density, paint);
	}

	private String placeText() {
		return String.format("纬度 %.6f，经度 %.6f", lat, lng);
	}
}
