/*
 * Immutable-looking holder of one barcode decode: text, raw bytes, bit count, format, timestamp
 * and image points. The metadata map is created on first use, and the point array can be extended
 * later. The shorter constructors chain into the full one: the four-argument form stamps the
 * current time, and both short forms derive the bit count from the raw bytes.
 */
package app.common;

import java.util.EnumMap;
import java.util.Map;

public final class DecodeResult {

  private final String text;
  private final byte[] rawBytes;
  private final int numBits;
  /**
   * The array is not final because addResultPoints replaces it with a longer one.
   */
  private ImagePoint[] resultPoints;
  private final CodeFormat format;
  private Map<MetadataKey,Object> resultMetadata;
  private final long timestamp;

  public DecodeResult(String text,
                   byte[] rawBytes,
                   int numBits,
                   ImagePoint[] resultPoints,
                   CodeFormat format,
                   long timestamp) {
    this.text = text;
    this.rawBytes = rawBytes;
    this.numBits = numBits;
    this.resultPoints = resultPoints;
    this.format = format;
    // Metadata stays null until the first putMetadata or putAllMetadata call.
    this.resultMetadata = null;
    this.timestamp = timestamp;
  }

  public DecodeResult(String text,
                   byte[] rawBytes,
                   ImagePoint[] resultPoints,
                   CodeFormat format) {
    this(text, rawBytes, resultPoints, format, System.currentTimeMillis());
  }

  public DecodeResult(String text,
                   byte[] rawBytes,
                   ImagePoint[] resultPoints,
                   CodeFormat format,
                   long timestamp) {
    // Eight bits are counted per raw byte, so 5 bytes give 40 bits, and null raw bytes give 0.
    this(text, rawBytes, rawBytes == null ? 0 : 8 * rawBytes.length, resultPoints, format, timestamp);
  }

  /**
   * @return decoded text
   */
  public String getText() {
    return text;
  }

  /**
   * @return raw bytes, may be {@code null}
   */
  public byte[] getRawBytes() {
    return rawBytes;
  }

  /**
   * @return points related to the barcode in the image
   */
  public ImagePoint[] getResultPoints() {
    return resultPoints;
  }

  /**
   * @return {@link CodeFormat} of the barcode that was decoded
   */
  public CodeFormat getFormat() {
    return format;
  }

  /**
   * @return {@link java.util.Map} mapping {@link MetadataKey} keys to values. May be
   *   {@code null}.
   */
  public Map<MetadataKey,Object> getResultMetadata() {
    return resultMetadata;
  }

  public void putMetadata(MetadataKey type, Object value) {
    if (resultMetadata == null) {
      // An EnumMap keyed on MetadataKey is created lazily, so results without metadata never
      // allocate one.
      resultMetadata = new EnumMap<>(MetadataKey.class);
    }
    resultMetadata.put(type, value);
  }

  public void putAllMetadata(Map<MetadataKey,Object> metadata) {
    if (metadata != null) {
      if (resultMetadata == null) {
        // When no map exists yet, the caller's map itself is adopted rather than copied, so later
        // putMetadata calls write into that map.
        resultMetadata = metadata;
      } else {
        resultMetadata.putAll(metadata);
      }
    }
  }

  public void addResultPoints(ImagePoint[] newPoints) {
    ImagePoint[] oldPoints = resultPoints;
    if (oldPoints == null) {
      // With no existing points, newPoints is taken as is, even when it is null or empty.
      resultPoints = newPoints;
    } else if (newPoints != null && newPoints.length > 0) {
      // Old points come first and new points follow; for example, 3 old and 2 new give a 5-element
      // array.
      ImagePoint[] allPoints = new ImagePoint[oldPoints.length + newPoints.length];
      System.arraycopy(oldPoints, 0, allPoints, 0, oldPoints.length);
      System.arraycopy(newPoints, 0, allPoints, oldPoints.length, newPoints.length);
      resultPoints = allPoints;
    }
  }

  @Override
  public String toString() {
    // Returns the decoded text, so a result with null text prints as null.
    return text;
  }

}
