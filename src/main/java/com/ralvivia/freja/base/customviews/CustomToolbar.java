/*
 * A Toolbar that inflates its own layout with a back button and a title view, and sends title
 * changes and back presses through them. When the context is a BaseActivity, the back button calls
 * that activity's onNavigateBack. In any other context the button gets no click listener.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.common.ScreenIds;
import app.common.ThemeAttrIds;
import app.common.ViewIds;
import com.ralvivia.freja.base.activities.BaseActivity;

public class CustomToolbar extends Toolbar {
    private BaseActivity activity;
    private ImageButton backButton;
    private TextView titleView;

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, ThemeAttrIds.customToolbarStyle);
    }

    public CustomToolbar(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
        // With a null parent the attach flag has no effect, so the inflated layout is attached by
        // the addView call that follows.
        LinearLayout toolbarLayout = (LinearLayout) LayoutInflater.from(context).inflate(ScreenIds.customToolbar, null, true);
        addView(toolbarLayout);
        this.backButton = toolbarLayout.findViewById(ViewIds.toolbarBackButton);
        if (this.activity != null) {
            this.backButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    CustomToolbar.this.activity.onNavigateBack();
                }
            });
        }
        // Both setTitle overrides write only to this view and never call the base Toolbar's
        // setTitle.
        this.titleView = toolbarLayout.findViewById(ViewIds.toolbarTitle);
    }

    public void showBackButton() {
        // No method here hides it again.
        this.backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }
}
