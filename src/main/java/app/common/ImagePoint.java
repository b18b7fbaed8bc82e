package app.common;

import com.google.zxing.ResultPoint;

/**
 * A point of a barcode in the image: the library's ResultPoint.
 */
public final class ImagePoint extends ResultPoint {
    public ImagePoint(float x, float y) {
        super(x, y);
    }
}
