/*
 * Declares a factory that creates an ExecutorService from core and maximum pool sizes.
 */
package app.common;

import java.util.concurrent.ExecutorService;

public interface ExecutorProvider {
    ExecutorService newExecutor(int corePoolSize, int maxPoolSize);
}
