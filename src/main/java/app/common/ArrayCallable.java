/*
 * Builds a new JsList from the held Source's items each time call runs.
 */
package app.common;

import java.util.concurrent.Callable;

public final class ArrayCallable implements Callable {
  public final Source source;

  public ArrayCallable(Source source) {
    this.source = source;
  }

  @Override
  public final Object call() {
    return new JsList(source.items);
  }
}
