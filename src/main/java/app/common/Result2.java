package app.common;

/**
 * Holds either a plain value or, when built from an exception, a failure carrying that exception.
 */
public class Result2 {
    private boolean failed;
    private Object value;

    /**
     * The exception becomes the value, so callers check isFailed before casting getValue.
     */
    public Result2(Exception exception) {
        this.failed = true;
        this.value = exception;
    }

    public Result2(Object obj) {
        this.value = obj;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isFailed() {
        return this.failed;
    }
}
