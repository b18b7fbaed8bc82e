/*
 * A frame layout that inflates an icon and a TransactionDurationProgressView and reads its primary
 * and secondary animation types from styled attributes. It serves as a ProgressAnimator. animate
 * must come first: it stores the activity, shortens the countdown by the flip time and starts the
 * card-flip animation. startAnimation then starts the countdown timer on the progress view with
 * the listener given to setAllAnimationsFinishedListener. showProgress swaps the icon for the
 * countdown, and onMeasure keeps the countdown square within the icon's measured size.
 */
package com.ralvivia.freja.base.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.common.AttrIds;
import app.common.CardFlipAnimations;
import app.common.IntResIds;
import app.common.ScreenIds;
import common.StyleIds;
import app.common.ThemeAttrIds;
import app.common.ViewIds;

public class ProgressAnimatedView extends FrameLayout implements ProgressAnimator {

    private static final String TAG = ProgressAnimatedView.class.getSimpleName();

    private ImageView mIcon;
    private TransactionDurationProgressView mProgressView;
    private AnimationType mPrimaryAnimationType;
    private AnimationType mSecondaryAnimationType;
    private AnimationListener mAnimationListener;
    private Activity mActivity;

    public ProgressAnimatedView(Context context, AttributeSet attrs) {
        this(context, attrs, ThemeAttrIds.defaultStyleAttr);
    }

    public ProgressAnimatedView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to the superclass; it is used only for the attribute lookup
        // below.
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ScreenIds.progressAnimatedLayoutId, this, true);

        mIcon = findViewById(ViewIds.progressIconId);
        mProgressView = findViewById(ViewIds.progressViewId);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.progressAnimatedStyleable, defStyle,
                StyleIds.progressAnimatedDefaultStyle);

        int primaryTypeCode = a.getInt(AttrIds.primaryTypeAttr, -1);
        int secondaryTypeCode = a.getInt(AttrIds.secondaryTypeAttr, -1);
        // Unset attributes default to -1, which fromCode rejects with IllegalArgumentException
        // unless the default style supplies a code of 0, 1 or 2.
        mPrimaryAnimationType = AnimationType.fromCode(primaryTypeCode);
        mSecondaryAnimationType = AnimationType.fromCode(secondaryTypeCode);
        a.recycle();
    }

    public void animate(boolean reverse, boolean flipped, Activity activity) {
        mActivity = activity;
        int animDuration = activity.getResources().getInteger(IntResIds.animationDurationRes);
        // The flip runs twice the configured duration in milliseconds; with 750 ms this gives 1500
        // ms.
        long duration = 2 * animDuration;
        // Integer division drops the remainder, so 1500 ms removes 1 second from the countdown.
        setDurationInSecs(mProgressView.getDurationInSecs() - duration / 1000);
        CardFlipAnimations.createAnimation(this, reverse, flipped, getContext()).start();
    }

    @Override
    public void showProgress() {
        mIcon.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void cancelTimer() {
        mProgressView.cancelTimer();
    }

    @Override
    public void startAnimation() {
        // Does nothing until animate has stored an activity.
        if (mActivity != null) {
            mProgressView.startTimer(mActivity, mAnimationListener);
        }
    }

    @Override
    public int getStartingWidth() {
        // Starting and final widths are both the icon drawable's intrinsic width, so the view does
        // not change size.
        return mIcon.getDrawable().getIntrinsicWidth();
    }

    @Override
    public void reset() {
    }

    @Override
    public int getFinalWidth() {
        return mIcon.getDrawable().getIntrinsicWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast relies on the inflated layout placing the progress view in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
        // The side of the square is the smaller icon dimension; an icon measured at 120 by 80
        // gives an 80 by 80 countdown.
        layoutParams.width = Math.min(mIcon.getMeasuredHeight(), mIcon.getMeasuredWidth());
        layoutParams.height = layoutParams.width;
        mProgressView.setLayoutParams(layoutParams);
    }

    @Override
    public AnimationType getPrimaryAnimationType() {
        return mPrimaryAnimationType;
    }

    @Override
    public AnimationType getSecondaryAnimationType() {
        return mSecondaryAnimationType;
    }

    /**
     * Sets the callback for when all animations are finished.
     *
     * @param listener AnimationFinished listener.
     */
    public void setAllAnimationsFinishedListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setDurationInSecs(long durationInSecs) {
        mProgressView.setDurationInSecs(durationInSecs);
    }
}
