/*
 * A ListView with a pull-to-refresh header and swipeable rows whose data comes from a FilterMapper
 * adapter. init inflates the header, installs the adapter and builds a SwipeTouchListener from XML
 * attributes. onInterceptTouchEvent decides for each gesture whether a horizontal move goes to the
 * swipe handler or a vertical move goes to the list. onTouchEvent drags the header by its top
 * margin through PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING; entering REFRESHING calls the
 * refresh listener, and cancelRefresh animates the header back. Row swiping is enabled only in
 * PULL_TO_REFRESH.
 */
package com.ralvivia.freja.base.customviews.transactionsList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

import java.util.List;

import app.common.ViewIds;
import app.common.ScreenIds;
import app.common.FilterMapper;
import app.common.SwipeTouchListener;
import app.common.ItemClickListener;
import app.common.AttrIds;

public class TransactionsListView extends ListView {
    private static final String TAG = TransactionsListView.class.getSimpleName();

    /**
     * Called when the state enters REFRESHING; the list stays REFRESHING until cancelRefresh is
     * called, and without a listener it falls back to PULL_TO_REFRESH at once.
     */
    public static interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * PULL_TO_REFRESH while the header margin is at or below zero, RELEASE_TO_REFRESH once a pull
     * makes it positive, and REFRESHING while the listener's work is pending.
     */
    protected enum RefreshState {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private ProgressBar progressBar;
    private SwipeTouchListener touchHandler;

    private OnRefreshListener refreshListener;

    private int headerPadding;

    private RelativeLayout headerContainer;

    /**
     * Static, so the last measured header height is shared by every instance of this list; it is
     * written by HeaderLayoutListener.
     */
    private static int headerHeight;

    private RefreshState state;

    /**
     * Y of the previous move event while pulling; -1 means the gesture began with the first row
     * not visible, which disables header dragging for the whole gesture.
     */
    private float pullStartY;

    /**
     * Y at ACTION_DOWN; moves of 5 px or less from it do not drag the header.
     */
    private float initialTouchY;


    private boolean headerInitialized;

    /**
     * Set when settleHeader is called while an animation is running; the animation's end retries
     * settleHeader 100 ms later.
     */
    private boolean refreshPending;
    /**
     * Scroll bar setting captured in init, so it can be hidden during a header animation and
     * restored afterwards.
     */
    private boolean verticalScrollBarEnabled;
    private ItemClickListener itemListener;
    private float lastTouchY;
    private float lastTouchX;

    private final int pageSize = 5;
    //0: no drag detected yet, 1: horizontal swipe handled by the touch handler, 2: vertical drag intercepted by the list
    private int interceptState = 0;

    public TransactionsListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
        init(attrs, context);
	}

    /**
     * Compares the movement since the last recorded point with the paging touch slop. Horizontal
     * movement past the slop sets 1 and vertical sets 2; when both pass, the vertical check runs
     * last and wins. The reference point moves only when a slop is crossed, so small moves add up.
     * The int cast truncates, so with a slop of 16 a 16.9 px move does not count. Example: 20 px
     * sideways and 5 down gives 1; 20 and 20 gives 2.
     */
    private void updateInterceptState(float x, float y)
    {
        boolean ySlop = (int)Math.abs(y - lastTouchY) > touchSlop;
        boolean xSlop = (int)Math.abs(x - lastTouchX) > touchSlop;
        if(xSlop) {
            interceptState = 1;
            lastTouchX = x;
            lastTouchY = y;
        }

        if(ySlop) {
            interceptState = 2;
            lastTouchX = x;
            lastTouchY = y;
        }
    }

    /**
     * Row and empty layout resources read from XML, 0 when absent, and passed to the
     * SwipeTouchListener.
     */
    int itemResId = 0;
    int emptyResId = 0;

    /**
     * The header is added before setAdapter, so ListView wraps the adapter in a
     * HeaderViewListAdapter, which getAdapter unwraps. touchSlop is read here, before any gesture
     * can reach updateInterceptState.
     */
    private void init(AttributeSet attrs, Context context) {
        LinearLayout header = (LinearLayout) ((LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).
                inflate(ScreenIds.transactionsListHeader, null);
        setHeader(header);

        // Defaults for a view created without attributes; they match the fallbacks read from the
        // TypedArray below.
        int swipeMode = 1;
        int rightAction = 0;
        int leftAction = 3;
        float rightOffset = 0;
        float leftOffset = 0;

        setAdapter(new FilterMapper(context));
        // Sends the adapter's current items to the item listener on every data change.
        getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (itemListener != null) {
                    itemListener.onTransactionsChanged(getAdapter().getItems());
                }
            }
        });

        if (attrs != null) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.transactionsListView);

            swipeMode = a.getInt(AttrIds.swipeMode, 1);
            leftAction = a.getInt(AttrIds.leftAction, 3);
            rightAction = a.getInt(AttrIds.rightAction, 0);
            leftOffset = a.getDimension(AttrIds.leftOffset, 0);
            rightOffset = a.getDimension(AttrIds.rightOffset, 0);
            itemResId = a.getResourceId(AttrIds.itemLayout, 0);
            emptyResId = a.getResourceId(AttrIds.emptyLayout, 0);
        }

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The paging slop is larger than the plain touch slop, so a gesture must move further
        // before it is classed as a swipe or a scroll.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        touchHandler = new SwipeTouchListener(this, itemResId, emptyResId);
        touchHandler.setRightOffset(rightOffset);
        touchHandler.setLeftOffset(leftOffset);
        touchHandler.setLeftAction(leftAction);
        touchHandler.setRightAction(rightAction);
        touchHandler.setSwipeMode(swipeMode);

        // Besides the calls from onInterceptTouchEvent, the swipe handler also gets events
        // directly as this view's touch listener.
        setOnTouchListener(touchHandler);

        setVerticalFadingEdgeEnabled(false);

        verticalScrollBarEnabled = isVerticalScrollBarEnabled();
    }

    /**
     * The header is shifted by the container's top margin: minus the container height hides it
     * above the list, 0 shows it fully, and a positive value is an over-pull. headerPadding caches
     * the value that onTouchEvent adds each drag step to.
     */
    private void setHeaderPadding(int top) {
        headerPadding = top;

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams();
        mlp.setMargins(0, Math.round(top), 0, 0);
        headerContainer.setLayoutParams(mlp);
    }

    /**
     * Swiping is allowed only in PULL_TO_REFRESH, so rows cannot be swiped while the header is
     * pulled or refreshing. progressBar must already be set, so setHeader assigns it before its
     * first setState call. Entering REFRESHING shows the bar and calls the listener; with no
     * listener it recurses once into PULL_TO_REFRESH and hides the bar again.
     */
    private void setState(RefreshState state) {
        this.state = state;
        if (touchHandler != null) {
            touchHandler.setSwipeEnabled(state.equals(RefreshState.PULL_TO_REFRESH));
        }
        switch (state) {
            case PULL_TO_REFRESH:
            case RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case REFRESHING:
                progressBar.setVisibility(View.VISIBLE);

                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else {
                    setState(RefreshState.PULL_TO_REFRESH);
                }

                break;
        }
    }

    /**
     * If the header is scrolled off screen it is hidden at once. Otherwise it is animated away,
     * or, if a list animation is still running, the request waits in refreshPending until that
     * animation ends.
     */
    private void settleHeader() {
        if (getFirstVisiblePosition() > 0) {
            setHeaderPadding(-headerContainer.getHeight());
            setState(RefreshState.PULL_TO_REFRESH);
            return;
        }

        if (getAnimation() != null && !getAnimation().hasEnded()) {
            refreshPending = true;
        } else {
            animateHeaderHide();
        }
    }

    @Override
    public FilterMapper getAdapter() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) super.getAdapter();
        return adapter == null ? null : (FilterMapper)adapter.getWrappedAdapter();
    }

    public View getItemView(int index) {
        return getAdapter().getViewAt(index);
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Translates the whole list vertically with an overshoot over 700 ms. fillAfter is false, so
     * the translation is not kept, and the listener applies the final margin when the animation
     * ends. When refreshing, the target is the container height minus the header height; for
     * example, an 80 px container in a 120 px header gives -40. Otherwise the list moves up by the
     * header's height and top offset, corrected by the list's top padding.
     */
    protected void animateHeaderHide() {
        int animateTo;
        if (state == RefreshState.REFRESHING) {
            animateTo = headerContainer.getHeight() - header.getHeight();
        } else {
            animateTo = -header.getHeight() - header.getTop() + getPaddingTop();
        }

        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, animateTo);
        ta.setDuration(700);
        ta.setFillEnabled(true);
        ta.setFillAfter(false);
        ta.setFillBefore(true);
        ta.setInterpolator(new OvershootInterpolator(1.4f));
        ta.setAnimationListener(new HeaderAnimationListener(animateTo));

        startAnimation(ta);
    }

    private int touchSlop;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        float x = e.getX();
        float y = e.getY();

        if(interceptState == 1) {
            return touchHandler.onTouch(this, e);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchHandler.onTouch(this, e);
                interceptState = 0;
                lastTouchX = x;
                lastTouchY = y;
                return false;
            case MotionEvent.ACTION_MOVE:
                updateInterceptState(x, y);
                return interceptState == 2;
            case MotionEvent.ACTION_UP:
                touchHandler.onTouch(this, e);
                return interceptState == 2;
            case MotionEvent.ACTION_CANCEL:
                interceptState = 0;
                break;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (!headerInitialized) {
            if (headerHeight > 0 && state != RefreshState.REFRESHING) {
                setHeaderPadding(-headerHeight);
            }

            headerInitialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 when the first row is not visible, so neither MOVE nor UP in this gesture
                // moves the header.
                pullStartY = (getFirstVisiblePosition() == 0 ? event.getY() : -1);

                initialTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // On release, a header pulled past its height starts a refresh and animates to its
                // refreshing position, while one still in PULL_TO_REFRESH snaps hidden; REFRESHING
                // matches neither case and is left as it is.
                if (pullStartY != -1 && (state == RefreshState.RELEASE_TO_REFRESH || getFirstVisiblePosition() == 0)) {
                    switch (state) {
                        case RELEASE_TO_REFRESH:
                            setState(RefreshState.REFRESHING);
                            animateHeaderHide();

                            break;

                        case PULL_TO_REFRESH:
                            setHeaderPadding(-headerContainer.getHeight());

                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY != -1 && getFirstVisiblePosition() == 0) {
                    if (Math.abs(initialTouchY - event.getY()) > 5) {
                        // Calculate the padding to apply to the header by loosely
                        // tracking finger movement (downward movement is damped)
                        float y = event.getY();
                        // diff is measured from the previous move because pullStartY is moved to y
                        // each time; 34 px of downward travel adds 34 / 1.7 = 20 px of margin.
                        float diff = y - pullStartY;
                        if (diff > 0) diff /= 1.7f;
                        pullStartY = y;

                        // Clamped at minus the container height, so pulling up cannot push the
                        // header past fully hidden: with an 80 px container and margin -80, a -10
                        // diff stays at -80.
                        int newHeaderPadding = Math.max(Math.round(headerPadding + diff), -headerContainer.getHeight());

                        // During a refresh the finger does not move the header.
                        if (newHeaderPadding != headerPadding && state != RefreshState.REFRESHING) {
                            setHeaderPadding(newHeaderPadding);

                            // Set "Pull" to "Release" state, if applicable
                            if (state == RefreshState.PULL_TO_REFRESH && headerPadding > 0) {
                                setState(RefreshState.RELEASE_TO_REFRESH);

                                // Revert from "Release" to "Pull" state, if applicable
                            } else if (state == RefreshState.RELEASE_TO_REFRESH && headerPadding < 0) {
                                setState(RefreshState.PULL_TO_REFRESH);
                            }
                        }
                    }
                }
                break;

        }

        return super.onTouchEvent(event);
    }

    public void resetTouchHandler() {
        touchHandler.closeAllOpen();
    }

	public void setTouchHandlerOffset(int offset) {
        if (touchHandler != null) {
            touchHandler.removeItemState(offset);
        }
	}

	/**
	 * -1 means no selection and is ignored; any other index is passed to the item listener.
	 */
	public void notifyItemSelected(int selected) {

        if (selected == -1) {
            return;
        }

		if (itemListener != null) {
			itemListener.onItemClick(selected);
		}
	}

    /**
     * True with no children. Otherwise true only when the last visible position minus one, since
     * the header takes position 0, equals the adapter's last index and the last child's bottom is
     * within the view. With 10 items, a last visible position of 10 gives 9 == 9.
     */
    public boolean isLastItemVisible() {
        if (getChildCount() == 0) {
            return true;
        }
        return !(getLastVisiblePosition() - 1 != getAdapter().getCount() - 1 ||
                getChildAt(getChildCount() - 1).getBottom() > getHeight());
    }

    public void setItemListener(ItemClickListener itemListener) {
		this.itemListener = itemListener;
    }

    /**
     * Replaces the adapter data and then calls initStates on the swipe handler; both rely on the
     * adapter and handler created in init.
     */
    public void setData(List<FmcTransactionResponse> data) {
        getAdapter().setData(data);
        touchHandler.initStates();
    }

    /**
     * Links the empty view back to this list, so when its touch is enabled its touches drive this
     * list's onTouchEvent and header pull.
     */
    public void setEmptyView(TransactionListEmptyView emptyView) {
        emptyView.setParent(this);
        super.setEmptyView(emptyView);
    }

    /**
     * Adds the header, finds its container and progress bar, resets the state to PULL_TO_REFRESH
     * and registers a layout listener that measures and hides the header. init calls this before
     * setAdapter so that the adapter gets wrapped.
     */
    public void setHeader(LinearLayout header) {
        this.header = header;
        addHeaderView(header);
        headerContainer = header.findViewById(ViewIds.headerContainer);
        progressBar = headerContainer.findViewById(ViewIds.headerProgress);
        setState(RefreshState.PULL_TO_REFRESH);
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private LinearLayout header;

    public void setOnScrollChangedListener(SwipeTouchListener.SwipeCallback swipeCallback) {
        setOnScrollListener(touchHandler.createScrollListener(swipeCallback));
    }

    /**
     * At top means no children, or the first row visible with its top not above the list's edge.
     * The loading state is reported only when there are children: true when at top, false
     * otherwise.
     */
    public boolean checkAtTop() {
        if (this.getChildCount() == 0) {
            return true;
        } else if (this.getFirstVisiblePosition() == 0 && this.getChildAt(0).getTop() >= 0) {
            if (itemListener != null) {
                itemListener.onLoadingStateChanged(true);
            }
            return true;
        } else {
            if (itemListener != null) {
                itemListener.onLoadingStateChanged(false);
            }
            return false;
        }
    }

    /**
     * Stretches the list and hides the scroll bar while the header animates, then sets the final
     * header margin when it ends.
     */
    private class HeaderAnimationListener implements Animation.AnimationListener {
        private int targetHeight;
        private int savedHeight;
        private RefreshState previousState;

        public HeaderAnimationListener(int targetHeight) {
            this.targetHeight = targetHeight;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            previousState = state;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            savedHeight = layoutParams.height;
            // targetHeight is negative for an upward move, so a target of -120 makes the list 120
            // px taller while it is shifted; the saved height is restored at the end.
            layoutParams.height = getHeight() - targetHeight;
            setLayoutParams(layoutParams);

            if (verticalScrollBarEnabled) {
                setVerticalScrollBarEnabled(false);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a refresh the header rests fully shown with margin 0; otherwise it goes to
            // minus the stored header height and the container's top offset. setSelection(0)
            // scrolls back to the first row.
            setHeaderPadding(previousState == RefreshState.REFRESHING ? 0 : -headerHeight - headerContainer.getTop());
            setSelection(0);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = savedHeight;
            TransactionsListView.this.setLayoutParams(layoutParams);

            if (verticalScrollBarEnabled) {
                setVerticalScrollBarEnabled(true);
            }

            // A settleHeader request made during the animation is retried 100 ms after it ends,
            // instead of starting a second animation now.
            if (refreshPending) {
                refreshPending = false;
                TransactionsListView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settleHeader();
                    }
                }, 100);
            } else if (previousState != RefreshState.REFRESHING) {
                // Hides the header by exactly the current container height and resets the state,
                // which re-enables swiping.
                setHeaderPadding(-headerContainer.getHeight());

                setState(RefreshState.PULL_TO_REFRESH);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Records the container height and hides the header unless a refresh is running, then
     * unregisters itself on its first call, using the older method name before Jelly Bean. If the
     * container has no height yet, it still unregisters and leaves headerHeight unchanged.
     */
    private class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            int height = headerContainer.getHeight();
            if (height > 0) {
                headerHeight = height;
                if (height > 0 && state != RefreshState.REFRESHING) {
                    setHeaderPadding(-headerHeight);
                    requestLayout();
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                TransactionsListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                TransactionsListView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * The state is set directly, not through setState, so the listener is not called and the
     * progress bar stays visible here. settleHeader then hides the header, and its paths end in
     * setState(PULL_TO_REFRESH), which hides the bar and re-enables swiping.
     */
    public void cancelRefresh() {
        if (state == RefreshState.REFRESHING) {
            state = RefreshState.PULL_TO_REFRESH;
            settleHeader();
        }
    }

    /**
     * The only way to leave state 1, since onInterceptTouchEvent forwards every event to the swipe
     * handler while it holds.
     */
    public void resetInterceptState() {
        interceptState = 0;
    }
}
