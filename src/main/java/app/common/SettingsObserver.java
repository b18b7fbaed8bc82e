/*
 * Content observer that calls its owner's refresh on every change notification, whatever the
 * selfChange flag says.
 */
package app.common;

import android.database.ContentObserver;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {
    final ObservedSettings owner;

    SettingsObserver(ObservedSettings owner, Handler handler) {
        super(null);
        this.owner = owner;
    }

    public final void onChange(boolean selfChange) {
        this.owner.refresh();
    }
}
