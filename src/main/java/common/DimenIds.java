package common;

import com.ralvivia.freja.R;

/**
 * Dimension ids (R.dimen) used by the keyboard and progress views.
 */
public final class DimenIds {
    public static final int keyboardKeyMargin = R.dimen.keyboardKeyMargin;
    public static final int keyboardKeyHeight = R.dimen.keyboardKeyHeight;
    public static final int unfinishedStrokeWidth = R.dimen.unfinishedStrokeWidth;
    public static final int progressTextSize = R.dimen.progressTextSize;
    public static final int suffixTextSize = R.dimen.suffixTextSize;
}
