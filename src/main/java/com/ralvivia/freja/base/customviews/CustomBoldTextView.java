/*
 * A TextView that turns on subpixel text positioning and swaps in the app's bold typeface from
 * Fonts whenever the bold style is requested.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import common.Fonts;

public class CustomBoldTextView extends TextView {
    public CustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void setTypeface(Typeface typeFace, int typeFaceStyle) {
        // Bold is replaced by the app's bold font, and other styles pass through.
        if (typeFaceStyle == Typeface.BOLD) {
            // Only an exact BOLD style matches, so BOLD_ITALIC passes through unchanged, and the
            // typeface passed in is dropped here.
            super.setTypeface(Fonts.getBoldTypeface(getContext()));
        } else {
            super.setTypeface(typeFace, typeFaceStyle);
        }
    }
}
