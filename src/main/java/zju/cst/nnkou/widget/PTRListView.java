/*
 * Turns pulls and header taps into one refresh request at a time. refresh() sets the refreshing
 * flag and calls the listener, and the flag stays set until onRefreshComplete clears it, so pulls
 * and taps in between do nothing. The header's text follows the gesture: the pull label, the
 * release label past the threshold, the refreshing label, and after a failed refresh the tap
 * label.
 */
package zju.cst.nnkou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import zju.cst.nnkou.R;

/**
 * A ListView with a pull-to-refresh header at position 0, so item positions start at 1. Pulling
 * the list down from its top past the threshold, or tapping the header, asks the listener to
 * refresh; onRefreshComplete puts the header back.
 */
public class PTRListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** onRefreshComplete codes: the refresh failed or succeeded. */
	public static final int REFRESH_FAILED = 5, REFRESH_DONE = 6;
	/**
	 * Pixels of downward travel, in touch coordinates and not scaled by density, that a pull must
	 * exceed.
	 */
	private static final int PULL_THRESHOLD = 80;

	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/**
	 * Y of the ACTION_DOWN when the header was visible, else -1, which turns off pull tracking for
	 * that gesture.
	 */
	private float downY = -1;

	public PTRListView(Context context) {
		this(context, null);
	}

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		header.setGravity(android.view.Gravity.CENTER);
		header.setText(R.string.pull_to_refresh_pull_label);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// Not selectable, so the header gives no item click; its own click listener does the
		// refresh.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	private void refresh() {
		if (refreshing || refreshListener == null) {
			return;
		}
		refreshing = true;
		header.setText(R.string.pull_to_refresh_refreshing_label);
		refreshListener.onRefresh();
	}

	public void onRefreshComplete(int code) {
		refreshing = false;
		// Any code but REFRESH_FAILED, REFRESH_DONE included, restores the pull label.
		header.setText(code == REFRESH_FAILED ? R.string.pull_to_refresh_tap_label
				: R.string.pull_to_refresh_pull_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				header.setText(ev.getY() - downY > PULL_THRESHOLD ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_THRESHOLD) {
				refresh();
			} else if (!refreshing) {
				header.setText(R.string.pull_to_refresh_pull_label);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
