/*
 * A shift key that forwards each click to registered ShiftListener objects and tracks whether
 * shift is on. create inflates the shift layout and gives it the keyShift id, no key code and a
 * shift image tinted with its text colour, so onDraw always draws the image. Listeners are added
 * with addListener, and each click notifies them before flipping the clicked flag.
 */
package com.ralvivia.freja.mobile.core.fmcgui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvivia.freja.mobile.core.R;

import java.util.HashSet;
import java.util.Set;

public class FmcKeyboardShiftButton extends FmcKeyboardButton {

    private boolean                         clicked;
    private Set<FmcKeyboard.ShiftListener>  listeners;

    public FmcKeyboardShiftButton (final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.clicked = false;
    }

    public static FmcKeyboardShiftButton create(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final FmcKeyboardShiftButton button = (FmcKeyboardShiftButton) inflater.inflate(
            R.layout.fmc_keyboard_shift_button, null, false);

        button.setId(R.id.keyShift);
        button.keyCode = -1000;

        button.drawable = context.getResources().getDrawable(R.drawable.fmc_keyboard_shift);
        button.drawable.setColorFilter(button.getTextColors().getDefaultColor(), PorterDuff.Mode.SRC_ATOP);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Listeners sit in a HashSet, so their call order is not defined.
                for (final FmcKeyboard.ShiftListener l : button.listeners) {
                    l.onShiftClicked();
                }

                button.clicked = !button.clicked;
            }
        });

        return button;
    }

    /**
     * Creates the set on first use; adding the same listener twice keeps one entry.
     */
    public void addListener(final FmcKeyboard.ShiftListener listener) {
        if (listeners == null) {
            listeners = new HashSet<FmcKeyboard.ShiftListener>();
        }
        listeners.add(listener);
    }

    public boolean isClicked() {
        return clicked;
    }
}
