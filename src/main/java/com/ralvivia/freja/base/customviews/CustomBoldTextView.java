package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import common.Fonts;

public class CustomBoldTextView extends TextView {
    public CustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 128 is Paint.SUBPIXEL_TEXT_FLAG, added to the existing flags.
        setPaintFlags(getPaintFlags() | 128);
    }

    @Override
    public void setTypeface(Typeface typeFace, int typeFaceStyle) {
        // Style 1 is Typeface.BOLD; it is replaced by the app's bold font, and other styles pass
        // through.
        if (typeFaceStyle == 1) {
            super.setTypeface(Fonts.getBoldTypeface(getContext()));
        } else {
            super.setTypeface(typeFace, typeFaceStyle);
        }
    }
}
