/*
 * Maps R.integer ids to the names the code uses. These are resource ids, not the values
 * themselves, which must still be read through Resources.getInteger.
 */
package app.common;

import com.ralvivia.freja.R;

/**
 * Integer ids (R.integer) under the names the code uses.
 */
public final class IntResIds {
    public static final int animationDelay = R.integer.animationDelay;
    public static final int animationDuration = R.integer.animationDuration;
    public static final int animationDurationRes = R.integer.animationDurationRes;
    public static final int animationStartDelay = R.integer.animationStartDelay;
    public static final int flipDuration = R.integer.flipDuration;
    public static final int slideDuration = R.integer.slideDuration;
    public static final int taskRetryCount = R.integer.taskRetryCount;
}
