/*
 * Callback interface that receives a task's TaskResult through onValue.
 */
package app.common;

public interface TaskListener<T> {

	void onValue(TaskResult<T> result);
}
