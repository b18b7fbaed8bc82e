/*
 * Checks how BackgroundTask reports a failure of its work. An FmcInternalException fails the
 * result and shows the generic error dialog, while an FmcCodeException with code 5005 fails it and
 * reaches the screen's listener instead of a dialog. Screen is a real activity built by
 * Robolectric that counts those listener calls, FailingWork rethrows whatever exception it was
 * given, and run drives doInBackground directly on the test thread.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import common.FormActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Public and static so Robolectric can instantiate it by reflection; it reports the activation
     * screen id.
     */
    public static class Screen extends FormActivity {
        int noConnection;

        @Override
        public int getScreenId() {
            return ScreenIds.activation;
        }

        @Override
        public ActivityListener getActivityListener() {
            // A new listener is made on each call, but each one increments the same field on this
            // screen, so the count holds however often BackgroundTask asks.
            return new ActivityListener() {
                @Override
                public void onCode5005(BaseActivity activity) {
                    noConnection++;
                }
            };
        }
    }

    static class FailingWork implements BackgroundTask.TaskCallback<String> {
        private final Exception failure;

        FailingWork(Exception failure) {
            this.failure = failure;
        }

        @Override
        public Result execute(boolean showResult, String param) throws FmcCodeException, FmcInternalException {
            if (failure instanceof FmcCodeException) {
                throw (FmcCodeException) failure;
            }
            // Anything that is not an FmcCodeException must be an FmcInternalException, or this
            // cast throws ClassCastException instead.
            throw (FmcInternalException) failure;
        }

        public void onCancel() {
        }

        public void onPostExecute(Result result, boolean showResult) {
        }

        public void onPreExecute(boolean showProgress) {
        }

        public void onProgress() {
        }
    }

    private static Result run(Screen screen, Exception failure) {
        // The empty braces make an anonymous subclass. doInBackground runs synchronously here, so
        // its effects on the screen can be asserted as soon as it returns.
        return new BackgroundTask<String>(screen, new FailingWork(failure)) { }.doInBackground("code");
    }

    @Test
    public void anErrorInTheBackgroundShowsTheErrorDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertTrue(run(screen, new FmcInternalException("no connection")).isFailed());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(ErrorStrings.errorGeneric), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aServerCodeGoesToTheScreensListener() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertTrue(run(screen, new FmcCodeException(5005, "offline")).isFailed());
        assertEquals(1, screen.noConnection);
        // Relies on Robolectric resetting the latest dialog between tests; a 5005 must not open
        // any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
