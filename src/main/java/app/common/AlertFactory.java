/*
 * Makes a plain TextView for a string resource, padded equally on all four sides by the
 * screen-padding dimension in pixels.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the text shown inside the fingerprint prompt.
 */
public class AlertFactory {

    public View createAlertView(Context context, int message) {
        TextView view = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(DimenResIds.screenPadding);
        view.setPadding(padding, padding, padding, padding);
        // message is a resource id, so setText(int) looks the string up.
        view.setText(message);
        return view;
    }
}
