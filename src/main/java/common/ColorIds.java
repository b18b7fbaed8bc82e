/*
 * Collects six R.color ids used by the keyboard and progress views as static constants, each field
 * holding the resource id of the same name.
 */
package common;

import com.ralvivia.freja.R;

/**
 * Colour ids (R.color) used by the keyboard and progress views.
 */
public final class ColorIds {
    public static final int keyboardKey = R.color.keyboardKey;
    public static final int finishedStroke = R.color.finishedStroke;
    public static final int unfinishedStroke = R.color.unfinishedStroke;
    public static final int progressText = R.color.progressText;
    public static final int defaultMessageColor = R.color.defaultMessageColor;
    public static final int defaultBackground = R.color.defaultBackground;
}
