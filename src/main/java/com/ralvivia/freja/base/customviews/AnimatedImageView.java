/*
 * An image view that holds on to the drawable it last replaced and uses it as the far face of a
 * card-flip animation. The styled attributes set the first background image and two animation
 * types, read through AnimationType.fromCode with -1 when an attribute is absent. Each
 * setImageDrawable call moves the shown drawable into backgroundDrawable, so every new image makes
 * the previous one the flip target. startTransition and startAnimation do nothing while no
 * background is held. startAnimation() and reset() clear it, so a flip only runs again after
 * another image change or a setBackgroundDrawableImage call.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.common.AttrIds;
import app.common.CardFlipAnimations;
import common.StyleIds;
import app.common.ThemeAttrIds;

public class AnimatedImageView extends AppCompatImageView implements ProgressAnimator {
    /**
     * This initializer runs after the superclass constructor returns, so it picks up any image
     * that constructor set.
     */
    private Drawable currentDrawable = getDrawable();
    /**
     * Set true only when startAnimation(boolean, boolean) actually launches a flip, and set false
     * only by resetState.
     */
    private boolean running = false;
    private Drawable backgroundDrawable;
    private AnimationType primaryAnimationType;
    private AnimationType secondaryAnimationType;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, ThemeAttrIds.animatedImageViewStyle);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Values are looked up first in the layout attributes, then in the theme attribute
        // defStyle, then in the default style resource.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.AnimatedImageView, defStyle, StyleIds.defaultAnimatedImageView);
        this.backgroundDrawable = array.getDrawable(AttrIds.AnimatedImageView_backgroundImage);
        this.primaryAnimationType = AnimationType.fromCode(array.getInt(AttrIds.AnimatedImageView_primaryAnimation, -1));
        this.secondaryAnimationType = AnimationType.fromCode(array.getInt(AttrIds.AnimatedImageView_secondaryAnimation, -1));
        array.recycle();
    }

    private void resetState() {
        this.running = false;
        this.backgroundDrawable = null;
    }

    @Override
    public void startAnimation() {
        resetState();
    }

    @Override
    public void reset() {
        resetState();
    }

    /**
     * The flip uses currentDrawable and backgroundDrawable on this view between first and second,
     * and is skipped when there is no previous image.
     */
    public void startTransition(View first, View second) {
        if (this.backgroundDrawable != null) {
            CardFlipAnimations.animateFlip(first, this, second, this.currentDrawable, this.backgroundDrawable);
        }
    }

    @Override
    public void showProgress() {
        // setImageDrawable moves the current image into backgroundDrawable, so this swaps the two:
        // with current A and background B, the view shows B and B's slot then holds A. With a null
        // background nothing changes.
        setImageDrawable(this.backgroundDrawable);
    }

    public void startAnimation(boolean isPrimary, boolean shouldRestorePrevious) {
        if (this.backgroundDrawable != null) {
            // running becomes true only when the animation is actually started here.
            CardFlipAnimations.createAnimation(this, isPrimary, shouldRestorePrevious, getContext()).start();
            this.running = true;
        }
    }

    public boolean isAnimating() {
        return this.running;
    }

    @Override
    public int getFinalWidth() {
        return this.backgroundDrawable.getIntrinsicWidth();
    }

    @Override
    public int getStartingWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public AnimationType getPrimaryAnimationType() {
        return this.primaryAnimationType;
    }

    @Override
    public AnimationType getSecondaryAnimationType() {
        return this.secondaryAnimationType;
    }

    /**
     * Replaces the flip target without changing the shown image; the next setImageDrawable call
     * overwrites it.
     */
    public void setBackgroundDrawableImage(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    // The replaced drawable is kept as the background for the next transition.
    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable is ignored, so the shown image and the background both stay as they are.
        if (drawable != null) {
            this.backgroundDrawable = this.currentDrawable;
            this.currentDrawable = drawable;
            super.setImageDrawable(drawable);
        }
    }

    public void setNewDrawableById(int drawableId) {
        try {
            // A missing resource id is swallowed and leaves the view unchanged.
            setImageDrawable(getResources().getDrawable(drawableId));
        } catch (Resources.NotFoundException e) {
        }
    }
}
