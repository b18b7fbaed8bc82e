/*
 * A ScrollView that reports every scroll position change to an optional listener, and hides the
 * custom keyboard when a touch ends on it. The touch listener holds the hosting BaseActivity only
 * through a weak reference. It returns false on every path, so scrolling and other touch handling
 * still run as usual.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.ralvivia.freja.base.activities.BaseActivity;

import java.lang.ref.WeakReference;

public class CustomScrollView extends ScrollView {
    private ScrollViewListener scrollListener = null;

    public interface ScrollViewListener {
        void onScrolled(CustomScrollView customScrollView, int x, int y, int oldX, int oldY);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a BaseActivity, or this cast throws when the view is created. The
        // weak reference lets the activity be collected even while the view holds this listener.
        final WeakReference<BaseActivity> activityReference = new WeakReference<>((BaseActivity) context);
        // Hides the custom keyboard when the user lifts a finger on the scroll view
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift of the finger counts; down and move events pass straight through.
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A missing activity, no keyboard controller, or a keyboard that is already hidden
                // each end the check without action.
                BaseActivity activity = activityReference.get();
                if (activity == null) {
                    return false;
                }
                KeyboardController keyboardController = activity.getKeyboardController();
                if (keyboardController == null) {
                    return false;
                }
                if (!keyboardController.isKeyboardVisible()) {
                    return false;
                }
                keyboardController.hideKeyboard();
                return false;
            }
        });
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Copied to a local so that the null check and the call use the same listener.
        ScrollViewListener listener = this.scrollListener;
        if (listener != null) {
            listener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }
}
