package app.common;

import com.ralvivia.freja.R;

/**
 * Colour ids (R.color) used by the transaction list.
 */
public final class ColorIds {
    public static final int validityDefault = R.color.validityDefault;
    public static final int validityExpiring = R.color.validityExpiring;
}
