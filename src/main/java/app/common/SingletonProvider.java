/*
 * Supplies the Dependency built by AppModule.create through a lazily created singleton provider.
 * Both get and the static provide make that call and throw NullPointerException if it returns
 * null.
 */
package app.common;

import com.google.common.base.Preconditions;

public final class SingletonProvider implements TypedRequest<Dependency> {
  /**
   * The holder class and its instance are initialized only on the first getInstance call, and JVM
   * class initialization makes this thread-safe.
   */
  private static final class InstanceHolder {
    private static final SingletonProvider instance = new SingletonProvider();
  }

  public static SingletonProvider getInstance() {
    return InstanceHolder.instance;
  }

  @Override public Dependency get() {
    return provide();
  }

  public static Dependency provide() {
    return Preconditions.checkNotNull(
        AppModule.create(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
