package app.common;

import com.ralvivia.freja.R;

/**
 * Theme attribute ids (R.attr) under the names the code uses.
 */
public final class ThemeAttrIds {
    public static final int animatedImageViewStyle = R.attr.animatedImageViewStyle;
    public static final int customToolbarStyle = R.attr.customToolbarStyle;
    public static final int listMode = R.attr.listMode;
    public static final int defaultStyleAttr = R.attr.progressAnimatedViewStyle;
}
