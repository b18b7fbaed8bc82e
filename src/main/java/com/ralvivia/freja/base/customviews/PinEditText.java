/*
 * A PIN field that keeps the entered digits in its own byte array and shows only asterisks, one
 * for each digit. Digits come in through appendDigit and deleteLast, and each call updates the
 * array and redraws the mask. Emptying the text resets the stored digits through afterTextChanged.
 * getPinBytes hands callers a copy, and samePin compares two fields and wipes both copies
 * afterwards.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import app.common.ByteWiper;

public class PinEditText extends EditText implements TextWatcher {
    /**
     * Holds up to 12 digit values, with -1 marking an unused slot; the array length also sets the
     * text length limit.
     */
    private byte[] pinDigits = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int pinLength = 0;

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
        // Turning off long click stops the long-press text menu from being offered.
        setLongClickable(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.pinDigits.length)});
    }

    // Shows one mask character per entered digit.
    private void refreshMask() {
        // pinLength stays at most 12 because of appendDigit's bound, well within the 40-character
        // mask.
        setText("****************************************".substring(0, this.pinLength));
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Keeps the cursor at the end. Any other selection is replaced by a collapsed one at the
        // text length, which calls this method again and then passes through.
        Editable text = getText();
        if (text == null || (selStart == text.length() && selEnd == text.length())) {
            super.onSelectionChanged(selStart, selEnd);
        } else {
            setSelection(text.length(), text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, as set by clearPin or by refreshMask at length zero, resets every slot to
        // -1. Other text changes keep the stored digits.
        if (s.toString().equals("")) {
            this.pinLength = 0;
            for (int i = 0; i < this.pinDigits.length; i++) {
                this.pinDigits[i] = -1;
            }
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void appendDigit(int digit) {
        synchronized (this.pinDigits) {
            int i = this.pinLength;
            // A thirteenth digit is dropped without changing the mask.
            if (i < this.pinDigits.length) {
                this.pinLength = i + 1;
                // The digit arrives as a character code, so '7', which is 55, is stored as 55 - 48
                // = 7.
                this.pinDigits[i] = (byte) (((byte) (digit & 255)) - 48);
                refreshMask();
            }
        }
    }

    public void deleteLast() {
        synchronized (this.pinDigits) {
            int i = this.pinLength;
            if (i > 0) {
                this.pinLength = i - 1;
                // The freed slot goes back to -1 so unused positions keep the marker.
                this.pinDigits[i - 1] = -1;
                refreshMask();
            }
        }
    }

    public void clearPin() {
        // The stored digits are wiped before the text is cleared, and the afterTextChanged call
        // that setText("") triggers then sets every slot to -1.
        ByteWiper.wipe(this.pinDigits);
        this.pinLength = 0;
        setText("");
    }

    /**
     * Returns null when no digit has been entered. Otherwise it returns a new array of the first
     * pinLength values: digits 1, 2, 3 give {1, 2, 3}.
     */
    public byte[] getPinBytes() {
        int i = this.pinLength;
        if (i == 0) {
            return null;
        }
        byte[] returnBytes = new byte[i];
        System.arraycopy(this.pinDigits, 0, returnBytes, 0, i);
        return returnBytes;
    }

    public boolean samePin(PinEditText other) {
        byte[] thisPin = getPinBytes();
        byte[] otherPin = other.getPinBytes();
        // Both copies are wiped on every path: in the finally block when both exist, and below
        // when either is null. Two empty fields therefore never match.
        if (thisPin != null && otherPin != null) {
            try {
                if (thisPin.length != otherPin.length) {
                    return false;
                }
                for (int i = 0; i < thisPin.length; i++) {
                    if (thisPin[i] != otherPin[i]) {
                        return false;
                    }
                }
                return true;
            } finally {
                ByteWiper.wipeAll(thisPin, otherPin);
            }
        }
        ByteWiper.wipeAll(thisPin, otherPin);
        return false;
    }
}
