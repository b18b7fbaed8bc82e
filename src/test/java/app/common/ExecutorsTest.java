/*
 * Checks the threading helpers. AppExecutors.UI_EXECUTOR queues work on the main looper and
 * BACKGROUND_EXECUTOR runs it on another thread. A DefaultExecutorProvider pool runs two tasks at
 * once even when asked for sizes 1 and 1. LatchCallback releases waiters on failure and reports a
 * timeout as false.
 */
package app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    @Test
    public void uiExecutorQueuesWorkOnTheMainLooper() {
        AtomicReference<Thread> ran = new AtomicReference<>();
        AppExecutors.UI_EXECUTOR.execute(() -> ran.set(Thread.currentThread()));
        // Nothing runs until the looper is idled, which shows the work was queued rather than run
        // inline.
        assertNull(ran.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void backgroundExecutorRunsWorkOffTheMainThread() throws Exception {
        LatchCallback<Thread> latch = new LatchCallback<>(null);
        AtomicReference<Thread> ran = new AtomicReference<>();
        AppExecutors.BACKGROUND_EXECUTOR.execute(() -> {
            ran.set(Thread.currentThread());
            latch.onSuccess(ran.get());
        });
        // The latch is released by onSuccess from the worker thread; a false result means five
        // seconds passed without it.
        assertTrue(latch.awaitWithTimeout(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran.get());
    }

    @Test
    public void defaultPoolRunsTwoTasksAtOnceWhateverSizeIsAsked() throws Exception {
        ExecutorService pool = new DefaultExecutorProvider().newExecutor(1, 1);
        // Each task waits at the barrier for the other, so both count down only if two threads run
        // at the same time. With one thread the first wait times out, the exception is swallowed
        // and the latch never reaches zero.
        CyclicBarrier barrier = new CyclicBarrier(2);
        CountDownLatch both = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            pool.execute(() -> {
                try {
                    barrier.await(5, TimeUnit.SECONDS);
                    both.countDown();
                } catch (Exception ignored) {
                }
            });
        }
        assertTrue(both.await(5, TimeUnit.SECONDS));
        pool.shutdown();
    }

    @Test
    public void latchIsReleasedByAFailureAndTimesOutWithoutAResult() throws Exception {
        LatchCallback<String> failed = new LatchCallback<>(null);
        new Thread(() -> failed.onFailure(new IllegalStateException())).start();
        // This await has no timeout, so the test would hang if onFailure did not release it.
        failed.await();
        // A latch that nothing completes returns false after 10 ms.
        assertFalse(new LatchCallback<String>(null).awaitWithTimeout(10, TimeUnit.MILLISECONDS));
    }
}
