/*
 * Holds two shared executors: UI_EXECUTOR for main-thread work, and a package-private background
 * executor.
 */
package app.common;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class AppExecutors {
    @NonNull
    public static final Executor UI_EXECUTOR = MainThreadExecutor.INSTANCE;

    static final Executor BACKGROUND_EXECUTOR = new BackgroundExecutor();

}
