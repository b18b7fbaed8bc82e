package app.common;

/**
 * Describes the app inside an AppInfo; nothing is asked of it.
 */
public final class AppDescriptor {
}
