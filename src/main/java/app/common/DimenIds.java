package app.common;

import com.ralvivia.freja.R;

/**
 * Dimension ids (R.dimen) used by the transaction list.
 */
public final class DimenIds {
    public static final int validityNumberSize = R.dimen.validityNumberSize;
    public static final int validitySmallSize = R.dimen.validitySmallSize;
    public static final int validityUnitSize = R.dimen.validityUnitSize;
}
