/*
 * Dialog fragment showing a title and a message with a close button. newInstance puts both strings
 * into the fragment arguments, and onCreateView reads them back into the inflated layout. onStart
 * then widens the view kept in contentView, which relies on onCreateView having run first.
 */
package app.common;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class InfoDialog extends DialogFragment {
    private View contentView;

    public static InfoDialog newInstance(String title, String msg) {
        InfoDialog dialogFrag = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        // Arguments are used because a recreated fragment is built with its no-argument
        // constructor and receives the same bundle again.
        dialogFrag.setArguments(bundle);
        return dialogFrag;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.contentView = layoutInflater.inflate(ScreenIds.infoDialog, viewGroup, false);
        ((TextView) this.contentView.findViewById(ViewIds.message)).setText(getArguments().getString("msg"));
        ((TextView) this.contentView.findViewById(ViewIds.title)).setText(getArguments().getString("title"));
        this.contentView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InfoDialog.this.dismiss();
            }
        });
        return this.contentView;
    }

    public void onStart() {
        super.onStart();
        Pair<Integer, Integer> screenSize = ByteWiper.getScreenSize(getContext());
        // Sets a minimum of 90% of the first value of ByteWiper.getScreenSize; 1080 gives 972.
        this.contentView.setMinimumWidth((int) (screenSize.first * 0.9d));
    }
}
