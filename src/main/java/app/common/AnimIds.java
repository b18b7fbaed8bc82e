package app.common;

import com.ralvivia.freja.R;

/**
 * Animation ids (R.anim) under the names the code uses.
 */
public final class AnimIds {
    public static final int transactionsShown = R.anim.transactions_shown;
    public static final int transactionsHidden = R.anim.transactions_hidden;
}
