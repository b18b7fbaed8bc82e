package app.common;

import com.ralvivia.freja.R;

/**
 * Drawable ids (R.drawable) under the names the code uses.
 */
public final class DrawableIds {
    public static final int APPROVED_IMAGE = R.drawable.approved;
    public static final int REJECTED_IMAGE = R.drawable.rejected;
    public static final int icBackspace = R.drawable.ic_backspace;
    public static final int provisioningSuccess = R.drawable.provisioning_success;
    public static final int shiftIcon = R.drawable.ic_shift;
}
