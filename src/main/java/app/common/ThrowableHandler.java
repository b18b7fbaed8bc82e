/*
 * Base type for reporting a failure, where each subclass decides what reportFailure does with the
 * Throwable.
 */
package app.common;

abstract class ThrowableHandler {

   private static final Throwable[] NO_THROWABLES = new Throwable[0];

   public abstract void reportFailure(Throwable throwable);
}
