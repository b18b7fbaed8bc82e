package app.common;

/**
 * Told of each point a reader finds, when passed as the NEED_RESULT_POINT_CALLBACK hint.
 */
public interface PointCallback {
    void onPointFound(ImagePoint point);
}
