/*
 * Launches StartActivity, takes the first activity it asks to start, and builds that screen from
 * the same Intent. It then idles the main looper so pending work settles before the views are
 * read. The visible view tree is walked depth-first to print its texts, and the decor view is
 * drawn into a bitmap sized to its laid-out width and height. The key store provider and server
 * are set up before any activity is built, and the server is stopped in a finally block even when
 * a step throws.
 */
package com.ralvivia.freja;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.StartActivity;
import com.ralvivia.freja.stubs.AndroidKeyStoreProvider;
import com.ralvivia.freja.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: runs the app under Robolectric with the stand-in server and key store, opens
 * the screen the start chooses, prints what it shows and writes a screenshot to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Runs this class through JUnit so it can be started from a plain main method; each
        // failure's stack trace is printed, and the exit code is 1 if any test failed.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        StandInServer server = new StandInServer(StandInServer.CONFIGURED_PORT);
        try {
            Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // The Intent is the one StartActivity asked to start, and its component names the
            // screen class to build next.
            Intent intent = shadowOf(start).getNextStartedActivity();
            // Class.forName resolves that name, and the unchecked cast to an Activity class is why
            // the method suppresses that warning.
            Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screenClass.getSimpleName());
            printTexts(root);
            File png = new File("target/start-screen.png");
            // GraphicsMode NATIVE lets the draw render real pixels. createBitmap throws if the
            // laid-out width or height is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped along with all its children, since the recursion
        // below is never reached.
        if (!view.isShown()) {
            return;
        }
        // EditText is checked first, and only when it is empty and has a hint; an EditText that
        // holds text falls to the TextView branch and prints that text instead.
        if (view instanceof EditText && ((EditText) view).length() == 0 && ((EditText) view).getHint() != null) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
