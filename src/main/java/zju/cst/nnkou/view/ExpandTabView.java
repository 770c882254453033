/*
 * Horizontal row of equal-width toggle buttons, each paired with a content view at the same index.
 * A tap calls startAnimation, which first closes any open popup. Then, if the tapped button is now
 * checked, it shows that button's view in a new PopupWindow under the row. selectPosition holds
 * the open tab or -1. onDismiss uses it to uncheck the tab when the popup is closed by an outside
 * touch or by back.
 */
package zju.cst.nnkou.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

import zju.cst.nnkou.R;

/**
 * A row of filter tabs. Checking a tab drops its view down below the row; checking it again, or
 * another tab, closes it.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private final ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private final ArrayList<View> mViews = new ArrayList<View>();
	private PopupWindow popupWindow;
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** One tab per text, showing the view at the same index. */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mViews.clear();
		// The number of tabs follows viewArray's size; textArray needs at least that many entries.
		for (int i = 0; i < viewArray.size(); i++) {
			final ToggleButton tButton = (ToggleButton) LayoutInflater.from(getContext()).inflate(
					R.layout.toggle_button, this, false);
			// Width 0 with weight 1 gives every tab an equal share of the row.
			LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			addView(tButton, lp);
			mToggleButtons.add(tButton);
			mViews.add(viewArray.get(i));
			setTitle(textArray.get(i), i);
			final int position = i;
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The toggle has already flipped its checked state when the click arrives, so
					// isChecked tells whether to open or close.
					startAnimation(position, tButton.isChecked());
				}
			});
		}
	}

	private void startAnimation(int position, boolean open) {
		if (popupWindow != null && popupWindow.isShowing()) {
			int old = selectPosition;
			// Cleared before dismiss so onDismiss leaves the buttons alone. This method unchecks
			// the old tab itself, and only when a different tab was tapped, since the tapped one
			// already shows its new state.
			selectPosition = -1;
			popupWindow.dismiss();
			if (old != position) {
				mToggleButtons.get(old).setChecked(false);
			}
		}
		if (!open) {
			return;
		}
		selectPosition = position;
		View content = mViews.get(position);
		// A view can have only one parent, so it is detached from the previous popup before the
		// new one takes it.
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (320 * getResources().getDisplayMetrics().density));
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.showAsDropDown(this, 0, 0);
	}

	@Override
	public void onDismiss() {
		if (selectPosition >= 0) {
			mToggleButtons.get(selectPosition).setChecked(false);
			selectPosition = -1;
		}
	}

	/** Closes an open tab; true when one was open. */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	public String getTitle(int position) {
		if (position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	public void setTitle(String valueText, int position) {
		if (position < mToggleButtons.size()) {
			ToggleButton button = mToggleButtons.get(position);
			button.setText(valueText);
			button.setTextOn(valueText);
			button.setTextOff(valueText);
		}
	}
}
