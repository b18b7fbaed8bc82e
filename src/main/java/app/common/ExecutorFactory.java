package app.common;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the executors background work runs on.
 */
public interface ExecutorFactory {
    @NonNull
    ExecutorService newExecutor(ThreadFactory factory, PowerMode powerMode);
}
