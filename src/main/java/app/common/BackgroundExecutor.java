package app.common;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs tasks one at a time, in order, on a background thread of the current ExecutorFactory.
 */
final class BackgroundExecutor implements Executor {
    private final ExecutorService executor = ExecutorFactoryProvider.getFactory()
            .newExecutor(task -> new Thread(new PriorityRunnable(task, 0)), PowerMode.LOW_POWER);

    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }
}
