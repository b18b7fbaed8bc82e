package app.common;

/**
 * Told when a PIN step that went to the server has finished.
 */
public interface TransactionCallback {
    /**
     * @param showResult whether the screen shows the result that follows
     */
    void onTransactionFinished(boolean showResult);
}
