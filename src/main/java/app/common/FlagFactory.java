package app.common;

import android.content.SharedPreferences;

/**
 * The SharedPreferences file PhenotypeFlags read their values from. After refresh(), each flag
 * reads its value again on its next get(); a SettingsObserver calls it when the settings change.
 */
class FlagFactory implements ObservedSettings {
    final SharedPreferences preferences;
    volatile int version;

    FlagFactory(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public synchronized void refresh() {
        version++;
    }
}
