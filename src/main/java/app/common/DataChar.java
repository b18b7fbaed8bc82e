package app.common;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * A decoded RSS character: its value and its part of the checksum.
 */
class DataChar extends DataCharacter {
    DataChar(int value, int checksumPortion) {
        super(value, checksumPortion);
    }
}
