/*
 * Crops and rotates one camera frame held as a byte buffer with its size, YUV format and rotation.
 * setCropRect has to be called before decodeBitmap or toRotatedFrame, because both read cropRect
 * and it starts as null. decodeBitmap compresses the crop region of the unrotated buffer to JPEG,
 * decodes it with subsampling and then rotates the bitmap. toRotatedFrame rotates the raw plane
 * instead and wraps it in a CroppedFrame.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class YuvImageCropper {
    private Rect cropRect;
    private byte[] data;
    private int width;
    private int height;
    private int rotation;
    private int format;


    public YuvImageCropper(byte[] data, int width, int height, int format, int rotation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;

        // Checks only width times height bytes, the luma plane: 640x480 needs at least 307200
        // bytes, while a full NV21 frame has 460800.
        if (width * height > data.length)
            throw new IllegalArgumentException("Image data does not match the resolution. " + width + "x" + height + " > " +
                    data.length);
    }

    private Bitmap decodeRegion(Rect cropRect, int sampleSize) {

        if (isRotated()) {
            // The JPEG is cut from the unrotated buffer, so for 90 and 270 the x and y edges are
            // swapped: Rect(10, 20, 110, 70) becomes Rect(20, 10, 70, 110).
            cropRect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
        }

        // With null strides YuvImage derives them from the width, and YuvImage accepts only NV21
        // and YUY2.
        YuvImage yuv = new YuvImage(data, this.format, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(cropRect, 90, out);


        byte[] bytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;


        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        return bitmap;
    }

    public static byte[] rotate180(byte[] image, int width, int height) {
        // The output holds only width times height bytes, so chroma data after the luma plane is
        // dropped; the other rotations do the same.
        byte[] yuv = new byte[width * height];

        int x = 0;
        int y = (width * height) - 1;
        // reversing the byte order rotates the plane by 180 degrees
        while (x < (width * height)) {
            yuv[y] = image[x];
            x++;
            y--;
        }
        return yuv;
    }

    /**
     * Writes the same sequence as rotate90, but from the end backwards, which turns the result
     * counterclockwise: a b c over d e f becomes c f, b e, a d.
     */
    public static byte[] rotate270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight];

        int y = (imageWidth * imageHeight) - 1;

        for (int r = 0; r < imageWidth; r++) {
            for (int i = imageHeight - 1; i >= 0; i--) {
                yuv[y] = data[r + i * imageWidth];
                y--;
            }
        }
        return yuv;
    }

    /**
     * Clockwise rotation: each source column is read from the bottom row up, so a 3x2 plane a b c
     * over d e f becomes the 2x3 plane d a, e b, f c.
     */
    public static byte[] rotate90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight];
        int y = 0;

        for (int r = 0; r < imageWidth; r++) {
            for (int i = imageHeight - 1; i >= 0; i--) {
                yuv[y] = data[r + i * imageWidth];
                y++;
            }
        }

        return yuv;
    }

    public static byte[] rotateData(int rotation, byte[] data, int width, int height) {
        switch (rotation) {

            case 0: {
                return data;
            }
            case 90: {
                return rotate90(data, width, height);
            }
            case 180: {
                return rotate180(data, width, height);
            }
            case 270: {
                return rotate270(data, width, height);
            }
        }

        // Angles other than 0, 90, 180 and 270 leave the buffer unrotated.
        return data;
    }

    public CroppedFrame toRotatedFrame() {
        byte[] yuv = rotateData(rotation, data, width, height);
        CroppedFrame frame;
        // For 90 and 270 the frame's width and height are swapped, while the crop values pass
        // through unchanged.
        if (isRotated()) {
            frame = new CroppedFrame(yuv, height, width, cropRect.left, cropRect.top,
                    cropRect.width(), cropRect.height(), false);
        } else {
            frame = new CroppedFrame(yuv, width, height, cropRect.left, cropRect.top,
                    cropRect.width(), cropRect.height(), false);
        }

        return frame;
    }

    public Bitmap decodeBitmap(int sampleSize) {
        return decodeRegion(cropRect, sampleSize);
    }

    public boolean isRotated() {
        // True for 90 and 270 and also for -90 or 450, false for any multiple of 180.
        return rotation % 180 != 0;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }
}
