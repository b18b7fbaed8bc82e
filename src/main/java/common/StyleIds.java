package common;

import com.ralvivia.freja.R;

/**
 * Style ids (R.style) the custom views fall back to.
 */
public final class StyleIds {
    public static final int defaultAnimatedImageView = R.style.DefaultAnimatedImageView;
    public static final int progressAnimatedDefaultStyle = R.style.ProgressAnimatedDefault;
}
