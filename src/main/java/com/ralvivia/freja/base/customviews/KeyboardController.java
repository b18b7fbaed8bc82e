/*
 * Drives a custom on-screen keyboard view for an ordered list of EditText ids. The constructor
 * hides the system soft input, finds the keyboard view and registers the key listener.
 * bindEditTexts then records the ids and wires focus, click and touch handlers that show or hide
 * that keyboard view. Each key press acts on the window's currently focused EditText. The cancel
 * code moves focus to the next bound field, or at the end signals completion and hides the
 * keyboard. The delete code removes a character, and any other code inserts itself as a character.
 * PinEditText fields get deletes and digits through their own methods.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import com.ralvivia.freja.base.activities.BaseActivity;

import common.Fonts;
import app.common.ViewIds;

/**
 * 
 * Manages a
 * {@link com.ralvivia.freja.base.customviews.CustomKeyboardView
 * CustomKeyboardView} and the view that this keyboard controls (e.g. order of
 * edit text).
 * 
 */
public class KeyboardController {
	/**
	 * The order here is the next-field order used by the cancel key; bindEditTexts replaces the
	 * whole list.
	 */
	private List<Integer> fieldIds = new ArrayList<>();
	private int focusIndex = 0;
	private CustomKeyboardView keyboardView;
	private BaseActivity activity;
	
	public KeyboardController(final BaseActivity activity) {
		this.activity = activity;
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		keyboardView = activity.findViewById(ViewIds.keyboardViewId);
		// keyListener is a field initializer, so it is already assigned when this constructor body
		// runs.
		keyboardView.setCallbackListener(keyListener);
	}
	
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			View focusView = getActivity().getWindow().getCurrentFocus();
			if (focusView != null && (focusView instanceof EditText)) {
				EditText editText = (EditText) focusView;
				int start = editText.getSelectionStart();

				Editable editable = editText.getText();

				// next field
				if (primaryCode == Keyboard.KEYCODE_CANCEL) {

					
					// A focused view missing from the list gives -1, which the increment turns
					// into 0 and so counts as completion; with 3 fields, index 1 moves to 2 and
					// index 2 wraps to 0.
					focusIndex = getFieldIds().indexOf(focusView.getId());
					focusIndex = (++focusIndex) % getFieldIds().size();
					if (focusIndex == 0) {
						// The activity's completion callback is optional; the keyboard is hidden
						// whether or not one is set.
						if (getActivity().actionListener != null) {
							getActivity().actionListener.onComplete();
						}
						hideKeyboard();
					}
					else {
					View nextFocus = getActivity().findViewById(
							getFieldIds().get(focusIndex));
					if (nextFocus != null) {
						nextFocus.requestFocus();
					}
					}
				} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (editText instanceof PinEditText) {
						((PinEditText) editText).deleteLast();
					} else if (editable != null && start > 0) {
						editable.delete(start - 1, start);
					}
				} else {
					if (editText instanceof PinEditText) {
						((PinEditText) editText)
								.appendDigit(primaryCode);
					} else {
						// The key code is used directly as the character inserted at the cursor.
						editable.insert(start, Character.toString((char) primaryCode));
					}
				}
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	
	/**
	 * Showing brings the keyboard view to the front and, given a view, hides the system input
	 * method for that view's window; hiding calls releaseShift on the keyboard view.
	 */
	private void setKeyboardVisible(boolean visible, View view) {
		keyboardView.setVisibility(visible ? View.VISIBLE : View.GONE);
		keyboardView.setEnabled(visible);
		if (visible) {
			keyboardView.bringToFront();
			keyboardView.invalidate();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
		} else {
			keyboardView.releaseShift();
		}
	}
	
	public boolean isKeyboardVisible() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	
	public void hideKeyboard() {
		setKeyboardVisible(false, null);
	}

	public interface ShiftListener {
		void onShiftChanged();
	}

	/**
	 * Sets this controller to control the given EditTexts in the given order.
	 * 
	 * @param ids
	 *            The ids of the EditText views that this controller controls.
	 */
	public void bindEditTexts(int... ids) {
		fieldIds = new ArrayList<>();
		for (int id : ids) {
			fieldIds.add(id);
			// Needs each id to resolve to an EditText in the activity's layout.
			final EditText editText = activity.findViewById(id);
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
				// Gaining focus shows the custom keyboard and losing it hides it, so moving
				// between bound fields keeps it shown.
				setKeyboardVisible(hasFocus, v);
				}
			});
			editText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					setKeyboardVisible(true, v);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					// Puts the cursor at the end of the existing text.
					editText.setSelection(editText.getText().length());
				}
			});
			editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					// TYPE_NULL lets the touch move focus and cursor without opening the system
					// keyboard. The original type is then restored, the cursor moved to the end,
					// and the typeface reapplied because setInputType can change it.
					EditText et = (EditText) v;
					int inType = et.getInputType();
					et.setInputType(InputType.TYPE_NULL);
					et.onTouchEvent(event);
					et.setInputType(inType);
					et.setSelection(et.getText().length());
					et.setTypeface(Fonts.typeface(getActivity()));
					return true;
				}
			});
			// Adds the no-suggestions flag on top of the field's existing input type.
			editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		// Needs at least one id, since the first one is read here to take initial focus.
		EditText firstEdit = activity.findViewById(ids[0]);
		firstEdit.setFocusableInTouchMode(true);
		firstEdit.requestFocus();
	}

	public interface DoneListener {
		void onComplete();
	}

	private BaseActivity getActivity() {
		return activity;
	}

	private List<Integer> getFieldIds() {
		return fieldIds;
	}
}
