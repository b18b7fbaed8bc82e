/*
 * Enum singleton Executor that posts each Runnable to a Handler on the main looper, so commands
 * run later on the main thread in the order they were posted.
 */
package app.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @SuppressLint("ThreadPoolCreation")
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
