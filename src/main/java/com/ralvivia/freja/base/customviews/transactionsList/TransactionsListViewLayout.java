package com.ralvivia.freja.base.customviews.transactionsList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

import java.util.List;

import app.common.FilterMapper;
import app.common.ItemClickListener;
import app.common.ScreenIds;
import app.common.ViewIds;

/**
 * The pull-to-refresh transaction list together with the view shown while it is empty.
 */
public class TransactionsListViewLayout extends FrameLayout {
    private final TransactionsListView listView;
    private final TransactionListEmptyView emptyView;

    public TransactionsListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ScreenIds.transactionsListLayout, this, true);
        listView = findViewById(ViewIds.transactionsListView);
        emptyView = findViewById(ViewIds.transactionsEmptyView);
        listView.setEmptyView(emptyView);
        // Each scroll runs checkAtTop, which tells the item listener whether the list is idle at its top.
        listView.setOnScrollChangedListener((atTop, lastItemVisible) -> { });
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        listView.setItemListener(listener);
    }

    public void setOnRefreshListener(TransactionsListView.OnRefreshListener listener) {
        listView.setOnRefreshListener(listener);
    }

    /**
     * A loading empty view shows a spinner and passes pulls on to the list.
     */
    public void setEmptyViewLoading(boolean loading) {
        emptyView.findViewById(ViewIds.transactionsEmptyProgress).setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setTouchEnabled(loading);
    }

    /**
     * Tells the item listener whether the list is idle at its top, as a scroll does.
     */
    public void checkAtTop() {
        listView.checkAtTop();
    }

    public FmcTransactionResponse getTransaction(int listIndex) {
        return listView.getAdapter().getItem(listIndex);
    }

    /**
     * null empties the list. A refresh in progress ends here.
     */
    public void setTransactions(List<FmcTransactionResponse> transactions) {
        listView.cancelRefresh();
        listView.setData(transactions);
    }

    /**
     * Rebuilds the rows from the same transactions, closing swiped rows and updating validity.
     */
    public void reloadTransactions() {
        listView.setData(listView.getAdapter().getItems());
    }

    public void setFilter(FilterMapper.Filter filter) {
        listView.getAdapter().setFilter(filter);
        reloadTransactions();
    }
}
