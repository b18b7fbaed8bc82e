package com.ralvivia.freja.mobile.core.fmcgui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Field typed into by FmcKeyboard: each key adds its character at the end, and delete removes the
 * last one.
 */
public class FmcEditText extends EditText {

    public FmcEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChar(final int keyCode) {
        append(Character.toString((char) keyCode));
    }

    public void deleteLastChar() {
        final Editable text = getText();
        if (text != null && text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }
}
