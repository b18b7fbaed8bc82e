/*
 * A LinearLayout used as the list's empty view; once a parent list has been set and touch is
 * enabled, it hands each touch event to that list's onTouchEvent, and otherwise it handles touches
 * as a plain LinearLayout.
 */
package com.ralvivia.freja.base.customviews.transactionsList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TransactionListEmptyView extends LinearLayout {

    private TransactionsListView parent;
    private boolean touchEnabled = false;

    public TransactionListEmptyView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

    public void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
    }

    @Override 
    public boolean onTouchEvent(MotionEvent event) {

        if (parent == null || !touchEnabled) {
            return super.onTouchEvent(event);
        }

        return parent.onTouchEvent(event);
    }

	public void setParent(TransactionsListView transactionsListView) {
		parent = transactionsListView;
	}
}
