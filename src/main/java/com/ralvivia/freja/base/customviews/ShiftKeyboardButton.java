/*
 * A keyboard button that toggles a shift state and notifies registered ShiftListeners. create
 * inflates the button from a layout and assigns its id, its key code -1000 and the shift icon. It
 * also installs the click handler that notifies all listeners and then flips the state.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import com.ralvivia.freja.base.customviews.KeyboardController.ShiftListener;

import app.common.DrawableIds;
import app.common.ScreenIds;
import app.common.ViewIds;

public class ShiftKeyboardButton extends KeyboardButton {

	private Set<ShiftListener> listeners;
	private boolean shifted = false;
	
	public ShiftKeyboardButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addListener(ShiftListener listener) {
		if (listeners == null) {
			// The set is created lazily on the first listener, and as a HashSet it ignores a
			// listener added twice.
			listeners = new HashSet<>();
		}
		listeners.add(listener);
	}

	public boolean isShifted() {
		return shifted;
	}
	
	public static ShiftKeyboardButton create(Context context) {
		final ShiftKeyboardButton shiftButton = (ShiftKeyboardButton) LayoutInflater
				.from(context).inflate(
						ScreenIds.shiftKeyLayoutId, null,
						false);
		shiftButton.setId(ViewIds.shiftButtonId);
		shiftButton.code = -1000;
		shiftButton.icon = context.getResources().getDrawable(
				DrawableIds.shiftIcon);
		shiftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listeners run before the flip, so a listener that calls isShifted sees the state
				// from before the click.
				for (ShiftListener listener : shiftButton.listeners) {
					listener.onShiftChanged();
				}
				shiftButton.shifted = !shiftButton.shifted;
			}
		});
		return shiftButton;
	}


}
