package app.common;

/**
 * Owner of the script "getVersion" function.
 */
final class VersionModule {
}
