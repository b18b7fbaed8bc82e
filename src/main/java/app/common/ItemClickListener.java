package app.common;

import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

import java.util.List;

/**
 * Told by the transaction list when a row is tapped, when its items change and when it starts or
 * ends loading.
 */
public interface ItemClickListener {
    void onItemClick(int listIndex);

    void onTransactionsChanged(List<FmcTransactionResponse> transactions);

    /**
     * @param idle false while the list loads, true once it is done
     */
    void onLoadingStateChanged(boolean idle);
}
