package app.common;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

/**
 * Brings the stored app settings up to the installed build: after an update the stored version and
 * build number follow the bundled ones, and the fingerprint option is offered again.
 */
final class ConfigSetup {

    private ConfigSetup() {
    }

    static void apply() throws FmcInternalException {
        FmcConfig bundled = ConfigStore.loadFromAssets();
        FmcConfig stored = ConfigStore.getConfigForWrite();
        if (!bundled.getApplicationVersion().equals(stored.getApplicationVersion())) {
            stored.setApplicationVersion(bundled.getApplicationVersion());
            stored.setSvnRevision(bundled.getSvnRevision());
            stored.setShowTouchIdOptionAfterUpdate(true);
            ConfigStore.saveConfig(stored);
        }
    }
}
