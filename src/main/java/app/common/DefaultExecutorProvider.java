/*
 * Hands out a fresh thread-pool executor on each newExecutor call, wrapped so that callers cannot
 * reconfigure it.
 */
package app.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An executor service with a pool of two threads that time out after 60 seconds of idleness.
 */
final class DefaultExecutorProvider implements ExecutorProvider {
    @Override
    public ExecutorService newExecutor(int corePoolSize, int maxPoolSize) {
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        // With an unbounded queue the pool never grows past its core size, so extra tasks wait in
        // the queue.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                2,
                2,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                threadFactory);
        // Lets even core threads time out, so an idle pool shrinks to zero threads.
        executor.allowCoreThreadTimeOut(true);
        // The wrapper hides ThreadPoolExecutor setters such as the pool sizes.
        return Executors.unconfigurableExecutorService(executor) ;
    }
}
