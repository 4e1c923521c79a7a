/*
 * A clickable TextView that carries a checked flag into its drawable state, so state_checked
 * selectors redraw when the flag changes. A click checks it and then reports to the listener.
 * setChecked and toggle only change the state.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Tab button (RightFragment): a TextView that keeps a checked state (state_checked for selectors).
 * A tap checks it and tells the listener; setChecked from code does not.
 */
public class RadioButton extends TextView implements Checkable {

	public interface OnCheckedChangedListener {
		void onCheckedChaged(int id, boolean checked);
	}

	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };
	private boolean checked;
	private OnCheckedChangedListener listener;

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click never unchecks. The listener gets true even when the button was already
				// checked, and nothing here unchecks other buttons.
				setChecked(true);
				if (listener != null) {
					listener.onCheckedChaged(getId(), true);
				}
			}
		});
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so mergeDrawableStates has room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE);
		}
		return state;
	}
}
