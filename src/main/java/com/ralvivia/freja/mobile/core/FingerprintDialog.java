/*
 * Shows a non-cancellable alert dialog during fingerprint authentication. The dialog holds either
 * a centred text message or a caller-supplied view, above a full-width cancel label. The view tree
 * is built in onCreate, which showCancellable triggers through create() on the main thread; it
 * then wires the cancel label to stop the authenticator, notify the listener and close the dialog.
 * shake briefly rotates the dialog's root view to signal a rejected finger, and needs onCreate to
 * have set the layout first.
 */
package com.ralvivia.freja.mobile.core;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ralvivia.freja.mobile.core.touchid.TouchIdCallbacks;

public class FingerprintDialog extends AlertDialog {
    private static final String TAG = FingerprintDialog.class.getSimpleName();
    /**
     * Root built by createLayout. Child 0 holds the message content and child 1 is the cancel
     * label; onCreate reads them back by these indexes.
     */
    private RelativeLayout layout;
    private TextView cancelButton;
    /**
     * Set only by the second constructor; when it is null, onCreate shows the message as text
     * instead.
     */
    private View customView;
    private SpannableString message;
    private SpannableString cancelButtonText;
    private TouchIdCallbacks.OnCancelClickedListener cancelListener;

    /**
     * Text-message variant: customView stays null, so onCreate builds a TextView from the message.
     */
    public FingerprintDialog(Context context, SpannableString fingerprintDialogMessage, SpannableString cancelButtonText, TouchIdCallbacks.OnCancelClickedListener cancelListener) {
        super(context);
        this.message = fingerprintDialogMessage;
        this.cancelButtonText = cancelButtonText;
        this.cancelListener = cancelListener;
    }

    /**
     * Custom-view variant: message stays null, and the given view is placed in the message row.
     */
    public FingerprintDialog(Context context, View customView, SpannableString cancelButtonText, TouchIdCallbacks.OnCancelClickedListener cancelListener) {
        super(context);
        this.customView = customView;
        this.cancelButtonText = cancelButtonText;
        this.cancelListener = cancelListener;
    }

    /**
     * Converts density-independent pixels using the display density and truncates the result; for
     * example, 7 dp at density 2.75 gives 19.25, so 19 px.
     */
    private int dpToPx(int dp) {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Wraps the message in a RelativeLayout so the TextView can be centred in it. Its padding is
     * in raw pixels (50 at the sides, 100 top and bottom), unlike the dp-based spacing in
     * createLayout.
     */
    private View createMessageView(SpannableString message) {
        RelativeLayout relative = new RelativeLayout(this.getContext());
        TextView text = new TextView(this.getContext());
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setPadding(50, 100, 50, 100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(params);

        relative.addView(text);

        return relative;
    }

    /**
     * API 17 is required for View.generateViewId and setTextAlignment.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private RelativeLayout createLayout() {
        RelativeLayout layout = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        paramsLayout.bottomMargin = dpToPx(7);

        layout.setLayoutParams(paramsLayout);

        LinearLayout messageLayout = new LinearLayout(this.getContext());
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramsMessageLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        paramsMessageLayout.gravity = Gravity.CENTER;
        messageLayout.setLayoutParams(paramsMessageLayout);
        // A generated id lets the cancel label be placed under this row with the BELOW rule.
        messageLayout.setId(View.generateViewId());
        // Added first so that it is child 0, which onCreate casts to LinearLayout.
        layout.addView(messageLayout);

        TextView cancelButton = new TextView(this.getContext());
        RelativeLayout.LayoutParams paramsCancelButton = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsCancelButton.addRule(RelativeLayout.BELOW, messageLayout.getId());
        cancelButton.setLayoutParams(paramsCancelButton);
        cancelButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(0, dpToPx(5), 0, dpToPx(10));
        // Added second so that it is child 1, which onCreate casts to TextView and stores in the
        // cancelButton field.
        layout.addView(cancelButton);

        return layout;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showCancellable(final FingerprintAuthenticator authenticator) {
        // Posted to the main looper so the dialog can be created and shown from any calling
        // thread, including the authentication callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // create() runs onCreate, which builds the layout and assigns cancelButton; the
                // field is null before this call, so the text and listener are set only
                // afterwards.
                FingerprintDialog.this.create();

                FingerprintDialog.this.cancelButton.setText(cancelButtonText);
                FingerprintDialog.this.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FmcLogManager.d(TAG, "User clicked on cancelButtonView button");
                        // Stops the fingerprint scan first, then notifies the listener, then
                        // dismisses the dialog.
                        authenticator.cancelAuthentication();
                        cancelListener.onClickCancel();
                        FingerprintDialog.this.cancel();
                    }
                });
                // Back presses and outside taps do not close the dialog, so closing goes through
                // the cancel label or an explicit cancel() call.
                FingerprintDialog.this.setCancelable(false);
                FingerprintDialog.this.show();
            }
        });
    }

    /**
     * Climbs to the root view through getRootView twice and animates its rotation through 0, 5, 0,
     * -5 and 0 degrees. At 80 ms per cycle with 3 repeats, the animation plays four cycles and
     * lasts 320 ms.
     */
    public void shake() {
        View view = this.layout;
        if (view.getRootView() != null) {
            view = view.getRootView();
            if (view.getRootView() != null) {
                view = view.getRootView();
            }
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(
                view,
                "rotation", 0.0f, 5.0f, 0.0f, -5.0f, 0.0f
        );
        animator.setRepeatCount(3);
        animator.setDuration(80);
        animator.start();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.layout = this.createLayout();

        this.setContentView(layout);

        // Child 0 is the message row that createLayout adds first.
        LinearLayout messageView = (LinearLayout) this.layout.getChildAt(0);

        messageView.addView(this.customView == null ? this.createMessageView(this.message) : this.customView);

        this.cancelButton = (TextView) layout.getChildAt(1);
    }
}
