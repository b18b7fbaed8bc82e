/*
 * A vertical layout that cycles through a string-array of messages in one text view. The text
 * color and top margin come from styled attributes, and the fallback color from the background
 * attribute. showNextMessage shows the current message and advances with wrap-around. From the
 * second message on, it also attaches this view to an active ProgressManager using that background
 * color. Hiding the view resets the messages and background and stops ProgressManager, while
 * showing it attaches the stored activity to ProgressManager.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;

import app.common.ArrayIds;
import app.common.AttrIds;
import common.ColorIds;
import common.ProgressManager;
import app.common.ScreenIds;
import app.common.ViewIds;

public class WittyProgressScreen extends LinearLayout {
    private String[] messages;
    private TextView messageView;
    private int messageIndex;
    private Drawable originalBackground;
    private int backgroundColor;
    private BaseActivity activity;

    public WittyProgressScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.wittyStyleable);
        int topMargin = a.getDimensionPixelSize(AttrIds.messageTopMarginAttr, 0);
        int messageColor = a.getColor(AttrIds.messageColorAttr,
                context.getResources().getColor(ColorIds.defaultMessageColor));
        a.recycle();

        // Reads android:background separately as a color, falling back to the default color when
        // it is absent.
        a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background });
        backgroundColor = a.getColor(0,
                context.getResources().getColor(ColorIds.defaultBackground));
        a.recycle();

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ScreenIds.wittyLayoutId, this, true);

        messageView = findViewById(ViewIds.messageViewId);
        messageView.setTextColor(messageColor);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, topMargin, 0, 0);
        messageView.setLayoutParams(layoutParams);

        messages = getResources().getStringArray(ArrayIds.messages);
        messageIndex = 0;

        // activity stays null when the context is not a BaseActivity, and setVisibility then
        // passes null to attachActivity.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        // Captured after inflation so resetMessages can restore it.
        originalBackground = getBackground();
    }

    private void resetMessages() {
        setCurrentBackground(originalBackground);
        messageIndex = 0;
        messageView.setText("");
    }

    /**
     * Shows next message.
     */
    public void showNextMessage() {
        // Skipped at index 0, which is the first message after construction or reset and also
        // after the index wraps.
        if (messageIndex > 0 && ProgressManager.getInstance().isActive()) {
            ProgressManager.getInstance().withBackground(backgroundColor).attach(this);
        }

        messageView.setText(messages[messageIndex]);
        // Wraps around; with 3 messages, index 2 advances to 0.
        messageIndex = (messageIndex + 1) % messages.length;
    }

    /**
     * Replaces the background for this ViewGroup with the provided Drawable instance.
     * Fixes usage of the setBackground method for API < 16
     * @param background The drawable to set as the background.
     */
    public void setCurrentBackground(Drawable background) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Both hidden states reset to the first message with empty text and the original
        // background.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            resetMessages();
            ProgressManager.getInstance().stop();
        } else {
            ProgressManager.getInstance().attachActivity(activity);
        }
        // The bookkeeping runs before the superclass applies the visibility change.
        super.setVisibility(visibility);
    }

}
