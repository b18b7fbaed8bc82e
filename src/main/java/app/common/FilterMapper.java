/*
 * Adapts a list of transactions for a list widget. setData copies the list, then update rebuilds
 * the filtered list and one inflated row per shown item, and getView hands back those prebuilt
 * rows. setFilter does not call update, so a new filter only takes effect at the next setData.
 * Positions passed to getItem, getViewAt and getView index the filtered list, not the list
 * getItems returns.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.freja.base.customviews.transactionsList.TransactionValidityTextView;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * The transaction list's adapter: one row per transaction that passes the filter. Each row keeps
 * its view, so the swipe handler can reach an open row by its index.
 */
public class FilterMapper extends BaseAdapter {

    public enum Filter {
        ALL, TRANSACTIONS, MESSAGES;

        /**
         * Secure transactions count as messages, since they open through the secure-message
         * screens.
         */
        boolean accepts(FmcTransactionResponse transaction) {
            boolean message = transaction.getTransactionType() != FmcTransactionType.TRANSACTION;
            // For TRANSACTIONS, (this == MESSAGES) is false, so it accepts exactly the items that
            // are not messages; for MESSAGES it is the reverse.
            return this == ALL || (this == MESSAGES) == message;
        }
    }

    /**
     * Maps the filter group's radio buttons to their filters.
     */
    public static final class Filters {
        public Filter forCheckedId(int checkedId) {
            if (checkedId == ViewIds.filterTransactions) {
                return Filter.TRANSACTIONS;
            }
            if (checkedId == ViewIds.filterMessages) {
                return Filter.MESSAGES;
            }
            // Any other id falls to ALL, including one that matches neither filter button.
            return Filter.ALL;
        }
    }

    public static final Filters filters = new Filters();

    private final LayoutInflater inflater;
    private List<FmcTransactionResponse> items = new ArrayList<>();
    private final List<FmcTransactionResponse> shown = new ArrayList<>();
    private final List<View> views = new ArrayList<>();
    private Filter filter = Filter.ALL;

    public FilterMapper(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * null empties the list. The filter set before applies.
     */
    public void setData(List<FmcTransactionResponse> data) {
        // The copy means later changes to the caller's list do not show until setData is called
        // again.
        items = data == null ? new ArrayList<>() : new ArrayList<>(data);
        update();
    }

    public void setFilter(Filter filter) {
        // The rows are not rebuilt here.
        this.filter = filter;
    }

    /**
     * Every item, whatever the filter shows.
     */
    public List<FmcTransactionResponse> getItems() {
        // Changes a caller makes to this list reach the rows only at the next update.
        return items;
    }

    private void update() {
        // shown and views are rebuilt together, so index i in one matches index i in the other.
        shown.clear();
        views.clear();
        for (FmcTransactionResponse t : items) {
            if (filter.accepts(t)) {
                shown.add(t);
                // Each shown row is inflated up front, so the cost grows with the number of shown
                // items, not with what is on screen.
                views.add(createRow(t));
            }
        }
        notifyDataSetChanged();
    }

    private View createRow(FmcTransactionResponse t) {
        View row = inflater.inflate(ScreenIds.transactionsListItem, null);
        boolean message = t.getTransactionType() != FmcTransactionType.TRANSACTION;
        ((TextView) row.findViewById(ViewIds.transactionItemText))
                .setText(message ? t.getTransactionTitle() : t.getTransactionText());
        TransactionValidityTextView validity = row.findViewById(ViewIds.transactionItemValidity);
        long remaining = t.getTransactionRemainingTime();
        // A remaining time of -1 hides the validity view; any other value, including 0, is shown.
        if (remaining == -1) {
            validity.setVisibility(View.GONE);
        } else {
            validity.setTimeInMillis(remaining);
        }
        return row;
    }

    public View getViewAt(int index) {
        // Throws for an index outside the filtered list.
        return views.get(index);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public FmcTransactionResponse getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id can name a different item after the data or the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Always returns the prebuilt row and ignores convertView, so rows are never recycled.
        return views.get(position);
    }
}
