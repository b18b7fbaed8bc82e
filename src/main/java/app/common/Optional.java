package app.common;

import java.io.Serializable;

/**
 * An immutable object that may contain a reference to another object, or contain nothing
 * (in which case we say that the reference is "absent").
 */
public abstract class Optional implements Serializable {
  /** Returns an {@code Optional} instance with no contained reference. */
  public static Optional absent() {
    // Absent has a single shared instance, so every absent result is the same object.
    return Absent.INSTANCE;
  }

  /** Returns an {@code Optional} instance containing the given reference. */
  public static Optional of(Object t) {
    return new Present(t);
  }

  /**
   * The package-private constructor keeps every subclass inside this package.
   */
  Optional() {}

  /**
   * Returns {@code true} if this holder contains an instance.
   */
  public abstract boolean isPresent();

  public abstract Object get();
}
