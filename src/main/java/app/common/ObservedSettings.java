package app.common;

/**
 * Settings that re-read their values when told that they changed.
 */
interface ObservedSettings {
    void refresh();
}
