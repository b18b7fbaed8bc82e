package app.common;

import com.ralvivia.freja.R;

/**
 * Array ids (R.array) under the names the code uses.
 */
public final class ArrayIds {
    public static final int ALLOWED_CODES = R.array.ALLOWED_CODES;
    public static final int messages = R.array.messages;
}
