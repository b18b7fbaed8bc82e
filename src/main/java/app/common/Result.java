/*
 * Holds either a value or an exception. The constructor that overload resolution picks sets the
 * failed flag that isFailed reports.
 */
package app.common;

public class Result {
    private boolean failed;
    private Object value;

    public Result(Exception exception) {
        this.failed = true;
        this.value = exception;
    }

    public Result(Object obj) {
        this.value = obj;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isFailed() {
        return this.failed;
    }
}
