package app.common;

/**
 * Keys of the hints a caller passes to the readers and to CharsetDetector.
 */
public enum DecodeHint {
    /** A Collection of CodeFormat values the caller expects. */
    POSSIBLE_FORMATS,
    /** The name of the character set to decode bytes with. */
    CHARACTER_SET,
    /** A PointCallback told of each finder pattern found. */
    NEED_RESULT_POINT_CALLBACK
}
