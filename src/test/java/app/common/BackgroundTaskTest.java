package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import common.FormActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    public static class Screen extends FormActivity {
        @Override
        public int getScreenId() {
            return ScreenIds.activation;
        }
    }

    static class FailingWork implements BackgroundTask.TaskCallback<String> {
        @Override
        public Result2 execute2(boolean showResult, String param) throws FmcInternalException {
            throw new FmcInternalException("no connection");
        }

        public void onCancel() {
        }

        public void onPostExecute2(Result2 result2, boolean showResult) {
        }

        public void onPreExecute2(boolean showProgress) {
        }

        public void onProgress() {
        }
    }

    @Test
    public void anErrorInTheBackgroundShowsTheErrorDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Result2 result = new BackgroundTask<String>(screen, new FailingWork()) { }.doInBackground("code");

        assertTrue(result.isFailed());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(ErrorStrings.errorGeneric), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
