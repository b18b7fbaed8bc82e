package app.common;

/**
 * Work that a TaskHost runs for a TaskRunnable.
 */
interface TaskRequest extends WorkerRunner.Task<Object> {
}
