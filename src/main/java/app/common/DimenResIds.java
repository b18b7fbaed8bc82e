package app.common;

import com.ralvivia.freja.R;

/**
 * Dimension ids (R.dimen) used by the animations and alerts.
 */
public final class DimenResIds {
    public static final int dropOffset = R.dimen.dropOffset;
    public static final int screenPadding = R.dimen.screenPadding;
}
