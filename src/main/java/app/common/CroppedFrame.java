package app.common;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The luminance of a cropped part of a camera frame: the library's PlanarYUVLuminanceSource under
 * the name the cropper uses, so that the library's binarizers take it.
 */
public final class CroppedFrame extends LuminanceSource {
    private final PlanarYUVLuminanceSource source;

    public CroppedFrame(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width, int height,
                        boolean reverseHorizontal) {
        super(width, height);
        source = new PlanarYUVLuminanceSource(yuv, dataWidth, dataHeight, left, top, width, height,
                reverseHorizontal);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
