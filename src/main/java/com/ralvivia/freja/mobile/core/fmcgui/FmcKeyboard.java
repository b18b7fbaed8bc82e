/*
 * Drives an in-app keyboard view that takes the place of the system soft keyboard for chosen
 * EditText fields. A constructor attaches an FmcKeyboardLayout, given or inflated into the
 * activity, and routes its key events to one listener that edits whichever EditText has focus.
 * registerEditTexts ties the keyboard's visibility to focus and clicks on each field, and
 * setVisible shows or hides the layout and hides the system input method. Both constructors set
 * the window to keep system soft input hidden.
 */
package com.ralvivia.freja.mobile.core.fmcgui;

import android.app.Activity;
import android.content.res.Resources;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.R;
import com.ralvivia.freja.mobile.core.fmcgui.layouts.FmcKeyboardLayout;

public class FmcKeyboard {

    public interface ShiftListener {
        void onShiftClicked();
    }

    public static final class FmcKeyboardMode {
    }

    private static final String TAG = "FmcKeyboard";

    private Activity activity;

    private OnClickListener deleteListener;

    private OnClickListener okListener;

    /**
     * Handles key codes from the layout; every callback other than onKey does nothing.
     */
    private KeyboardView.OnKeyboardActionListener keyboardListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(final int primaryCode) {
        }

        @Override
        public void onRelease(final int primaryCode) {
        }

        @Override
        public void onKey(final int primaryCode, final int[] keyCodes) {
            // Keys act only on the currently focused view, and only if it is an EditText;
            // otherwise the press is dropped.
            final View focusedView = activity.getWindow().getCurrentFocus();
            if (focusedView != null && focusedView instanceof EditText) {
                final EditText et = (EditText) focusedView;
                final Editable editable = et.getText();
                final int start = et.getSelectionStart();
                // -3 is the OK key, -5 the delete key
                if (primaryCode == -3) {
                    FmcLogManager.v(TAG, "okClicked");
                    // Without an OK listener the key does nothing; the listener receives a null
                    // view.
                    if (okListener == null) {
                        return;
                    }
                    okListener.onClick(null);
                } else if (primaryCode == -5) {
                    FmcLogManager.v(TAG, "deleteClicked");
                    // With no delete listener the keyboard deletes by itself: FmcEditText handles
                    // the removal, and a plain EditText loses the character just before the
                    // cursor, so a cursor at 4 removes index 3; nothing happens at position 0.
                    if (deleteListener == null) {
                        if (et instanceof FmcEditText) {
                            ((FmcEditText) et).deleteLastChar();
                            return;
                        }
                        if (editable != null && start > 0) {
                            editable.delete(start - 1, start);
                        }
                        return;
                    }
                    deleteListener.onClick(null);
                } else {
                    FmcLogManager.v(TAG, "keyClicked");
                    // Any other code is treated as a character code, so 49 inserts "1" at the
                    // cursor of a plain EditText.
                    if (et instanceof FmcEditText) {
                        ((FmcEditText) et).addChar(primaryCode);
                    } else {
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                }
            }
        }

        @Override
        public void onText(final CharSequence text) {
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

    private FmcKeyboardLayout layout;

    /**
     * Uses the given layout as it is and does not add it to any view group.
     */
    public FmcKeyboard(final Activity activity, final FmcKeyboardLayout existingLayout,
        final OnClickListener okListener, final OnClickListener deleteListener) {
        this.activity = activity;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        layout = existingLayout;
        layout.setCallbackListener(keyboardListener);
        this.okListener = okListener;
        this.deleteListener = deleteListener;
    }

    /**
     * Inflates the keyboard layout and appends it to the first child of the activity's content
     * view, so the content view must already be set and its first child must be a ViewGroup.
     */
    public FmcKeyboard(final Activity activity, final OnClickListener okListener, final OnClickListener deleteListener) {
        this.activity = activity;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final LayoutInflater inflater = LayoutInflater.from(activity);
        layout = (FmcKeyboardLayout) inflater.inflate(R.layout.fmc_keyboard_view, null, false);
        layout.setCallbackListener(keyboardListener);
        final ViewGroup activityRootLayout = (ViewGroup) activity.findViewById(android.R.id.content);
        final ViewGroup keyboardAddableLayout = (ViewGroup) activityRootLayout.getChildAt(0);
        keyboardAddableLayout.addView(layout);

        this.okListener = okListener;
        this.deleteListener = deleteListener;
    }

    public void enableOnClickEffect() {
        layout.enableOnClickEffect();
    }

    /**
     * Adds header height, top padding, two dividers and four key rows, each a key height plus two
     * dividers. With a header of 40, padding of 8, key of 50 and divider of 2 pixels: 40 + 8 + 4 +
     * 4 × 54 = 268.
     */
    public int getActualHeight() {
        final Resources r = activity.getResources();
        final int keyboardHeaderHeight = r.getDimensionPixelSize(R.dimen.fmc_keyboard_header_height);
        final int keyboardPadding = r.getDimensionPixelSize(R.dimen.fmc_keyboard_paddingTop);
        final int keyHeight = r.getDimensionPixelSize(R.dimen.fmc_keyboard_button_height);
        final int keyDivider = r.getDimensionPixelSize(R.dimen.fmc_keyboard_divider);
        return keyboardHeaderHeight + keyboardPadding + (keyDivider * 2) + ((keyHeight + (keyDivider * 2)) * 4);
    }

    public void hide() {
        setVisible(false);
    }

    public boolean isVisible() {
        return (layout.getVisibility()) == View.VISIBLE;
    }

    /**
     * Installs three listeners on each field, replacing any focus, click or touch listeners set on
     * it earlier.
     */
    public void registerEditTexts(final EditText... editTexts) {
        for (final EditText et : editTexts) {
            et.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {
                    // Gaining focus shows the keyboard, losing it hides it.
                    setVisible(hasFocus, view);
                }
            });

            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    setVisible(true, view);
                    et.setFocusableInTouchMode(true);
                    et.setFocusable(true);

                    // set cursor at the end of text
                    et.setSelection(et.getText().length());
                }
            });

            et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    // The touch is passed to the field while its input type is TYPE_NULL, then the
                    // original type is restored; the cursor moves to the end and returning true
                    // marks the event consumed, so the field's own touch handling is not run a
                    // second time.
                    final EditText et = (EditText) view;
                    final int inType = et.getInputType();
                    et.setInputType(InputType.TYPE_NULL);
                    et.onTouchEvent(motionEvent);
                    et.setInputType(inType);

                    // set cursor at the end of text
                    et.setSelection(et.getText().length());

                    return true;
                }
            });
        }
    }

    public void setVisible(final boolean visible) {
        setVisible(visible, null);
    }

    /**
     * Showing makes the layout visible and enabled, calls shuffledKeyboardButtons, brings it to
     * the front and, when a view is given, hides the system input method for that view's window.
     * Hiding sets GONE, which also frees the layout's space, and calls toLower.
     */
    public void setVisible(final boolean visible, final View stolenFocusView) {
        final int newVisibility = visible ? View.VISIBLE : View.GONE;
        layout.setVisibility(newVisibility);
        layout.setEnabled(visible);
        if (visible) {
            layout.shuffledKeyboardButtons();
            layout.bringToFront();
            layout.invalidate();
            if (stolenFocusView != null) {
                final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(stolenFocusView.getWindowToken(), 0);
            }
        } else {
            layout.toLower();
        }

        getActualHeight();
    }

    public void shuffleNumericButtons() {
        layout.shuffleNumericButtons();
    }

    public void useImagesForNumericButtons() {
        layout.useImageForNumericButtons();
    }
}
