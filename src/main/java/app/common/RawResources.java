package app.common;

import com.ralvivia.freja.R;

/**
 * Raw resources of the scanner. The beep is the one zxing-android-embedded ships.
 */
final class RawResources {
    static final int beep = R.raw.zxing_beep;
}
