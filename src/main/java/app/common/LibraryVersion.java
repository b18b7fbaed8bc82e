package app.common;

/**
 * A library's name and version; LibraryVersionValue holds them.
 */
public abstract class LibraryVersion {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
