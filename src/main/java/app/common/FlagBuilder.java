package app.common;

import android.net.Uri;

/**
 * Stand-in for the flags Play services' flag provider serves at a package's Uri. That provider
 * isn't on this machine, so each flag built here keeps its default.
 */
final class FlagBuilder {
    FlagBuilder(Uri uri) {
    }

    FlagBuilder configure() {
        return this;
    }

    FeatureFlag createBooleanFlag(String name, boolean defaultValue) {
        return () -> defaultValue;
    }

    FeatureFlag createLongFlag(String name, long defaultValue) {
        return () -> defaultValue;
    }
}
