/*
 * Hands out a shared factory for background executors, which is DefaultExecutorFactory by default.
 * Both of its methods build a ThreadPoolExecutor with a fixed thread count, an unbounded queue and
 * the given ThreadFactory. The single-thread variant calls the fixed one with a count of 1. The
 * PowerMode argument plays no part in the default pools.
 */
package app.common;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides the factory for background executors.
 */
public class ExecutorFactoryProvider {

    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();

    /**
     * Being volatile, a read from any thread sees the factory most recently assigned here.
     */
    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;


    /**
     * Returns the current executor factory.
     *
     * @return executor factory
     */
    public static ExecutorFactory getFactory() {
        return factory;
    }


    private static class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        @NonNull
        public ExecutorService newExecutor(
                ThreadFactory factory, PowerMode powerMode) {
            return newFixedExecutor(1, factory, powerMode);
        }

        @SuppressLint("ThreadPoolCreation")
        @NonNull
        public ExecutorService newFixedExecutor(
                int threads, ThreadFactory factory, PowerMode powerMode) {
            // Core and maximum size are equal and the queue is unbounded, so tasks beyond the
            // thread count wait in the queue instead of being rejected.
            ThreadPoolExecutor executor =
                    new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                            factory);

            // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
            executor.allowCoreThreadTimeOut(true);

            // The wrapper hides the ThreadPoolExecutor, so callers can't cast back to it and
            // change its size or timeout.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
