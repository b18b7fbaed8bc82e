/*
 * Lets a thread block until a task reports an outcome. Success, failure and cancellation each
 * count down a one-shot latch, which releases await or awaitWithTimeout.
 */
package app.common;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class LatchCallback<T> implements TaskOutcomeListener<T> {
  private final CountDownLatch latch = new CountDownLatch(1);

  LatchCallback(TaskOwner owner) {
    /* empty */
  }

  public final void await() throws InterruptedException {
    this.latch.await();
  }

  @Override
  public final void onCanceled() {
    this.latch.countDown();
  }

  @Override
  public final void onFailure(@NonNull Exception e) {
    this.latch.countDown();
  }

  @Override
  public final void onSuccess(T result) {
    this.latch.countDown();
  }

  /**
   * Returns false if the timeout elapses before any outcome arrives.
   */
  public final boolean awaitWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
    return this.latch.await(timeout, unit);
  }
}
