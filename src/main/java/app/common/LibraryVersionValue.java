/*
 * Immutable pair of a library name and a version. The constructor rejects a null for either with a
 * NullPointerException naming the field. equals accepts any LibraryVersion and compares through
 * its getters, so it can match other implementations.
 */
package app.common;

import javax.annotation.Nonnull;

final class LibraryVersionValue extends LibraryVersion
{
    private final String libraryName;
    private final String version;

    LibraryVersionValue(String libraryName, String version)
    {
        if (libraryName == null)
            throw new NullPointerException("Null libraryName");
        this.libraryName = libraryName;
        if (version == null)
            throw new NullPointerException("Null version");
        this.version = version;
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return version;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj instanceof LibraryVersion)
        {
            LibraryVersion other = (LibraryVersion) obj;
            if (libraryName.equals(other.getLibraryName()))
                if (version.equals(other.getVersion()))
                    return true;
        }
        return false;
    }

    public int hashCode()
    {
        // The name hash is XORed with a constant, multiplied by 1000003, then XORed with the
        // version hash.
        return (1000003 * (libraryName.hashCode() ^ 0xf4243)) ^ version.hashCode();
    }

    public String toString()
    {
        // For example, name core and version 1.2 give LibraryVersion{libraryName=core,
        // version=1.2}.
        return (new StringBuilder("LibraryVersion{libraryName=")).append(libraryName).append(", version=").append(version).append("}").toString();
    }
}
