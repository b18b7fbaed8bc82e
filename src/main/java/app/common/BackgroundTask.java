/*
 * Runs a TaskCallback's work on a background thread with retries and relays each AsyncTask stage
 * to the callback on the UI thread. The activity is held only weakly, and every stage checks it
 * first, so a task that outlives its screen skips the callbacks instead of keeping the activity
 * reachable. doInBackground publishes progress before each attempt and retries only connection
 * timeouts. On final failure it hands the exception to the activity and wraps it in a Result.
 */
package app.common;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.mobile.core.ErrorCode;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.lang.ref.WeakReference;

public abstract class BackgroundTask<T> extends AsyncTask<T, Void, Result> {
    private TaskCallback callback;
    private WeakReference<BaseActivity> activityRef;
    /**
     * showProgressOnStart is passed to the callback's onPreExecute; showResultOnFinish is passed
     * to execute and onPostExecute, and subclasses may change either before the task starts.
     */
    protected boolean showProgressOnStart = true;
    protected boolean showResultOnFinish = true;

    public BackgroundTask(BaseActivity activity, @NonNull TaskCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    public interface TaskCallback<T> {
        Result execute(boolean showResult, T param) throws FmcCodeException, FmcInternalException;

        void onCancel();

        void onPostExecute(Result result, boolean showResult);

        void onPreExecute(boolean showProgress);

        void onProgress();
    }

    /**
     * Background operation is cancelled.
     */
    protected void onCancelled(Result result) {
        // Cancellation is reported only while the activity is still reachable.
        BaseActivity activity = this.activityRef.get();
        if (activity != null) {
            this.callback.onCancel();
        }
    }

    /**
     * This method is invoked on the UI thread after the background computation finishes. The result
     * of the background computation is passed to this step as a parameter.
     */
    protected void onPostExecute(Result result) {
        // A cancelled task never reaches the callback's onPostExecute; onCancelled reports it instead.
        if (!this.isCancelled()) {
            BaseActivity activity = this.activityRef.get();
            if (activity != null) {
                this.callback.onPostExecute(result, this.showResultOnFinish);
            }
        }
    }

    protected void onPreExecute() {
        BaseActivity activity = this.activityRef.get();
        if (activity != null) {
            this.callback.onPreExecute(this.showProgressOnStart);
        }
    }

    protected void onProgressUpdate(Void... progress) {
        BaseActivity activity = this.activityRef.get();
        if (activity != null) {
            this.callback.onProgress();
        }
    }

    protected Result doInBackground(T... params) {
        BaseActivity activity = this.activityRef.get();
        Result result = null;
        if (activity != null) {
            // The attempt count comes from resources; if it is zero the loop never runs, and
            // handleError and Result both receive null.
            int attempts = activity.getResources().getInteger(IntResIds.taskRetryCount);
            Exception exception = null;
            for (int i = 0; i < attempts; i++) {
                // Every attempt, including the first, triggers onProgressUpdate and so the
                // callback's onProgress on the UI thread.
                this.publishProgress(new Void[0]);
                try {
                    if (this.isCancelled()) {
                        result = null;
                    } else {
                        // Only the first parameter is used; an empty params array passes null.
                        result = this.callback.execute(this.showResultOnFinish, params.length == 0 ? null : params[0]);
                    }
                    // Success or cancellation returns at once, skipping the error handling after
                    // the loop.
                    return result;
                } catch (Exception e) {
                    exception = e;
                    // Only a connection timeout is retried, after a one-second pause. Any other
                    // exception ends the loop at once.
                    if (exception instanceof FmcCodeException && ((FmcCodeException) exception).getCode() == ErrorCode.ERROR_CONNECTION_TIMEOUT.getCode()) {
                        try {
                            // An interruption of this pause is ignored and the next attempt
                            // starts; a timeout on the last attempt ends the loop and is reported
                            // like any other failure.
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                    } else {
                        break;
                    }
                }
            }
            activity.handleError(exception);
            result = new Result(exception);
        }
        return result;
    }
}
