/*
 * Immutable pair of a library name and a version string with value equality, so equal pairs
 * collapse into one entry in hash sets.
 */
package version.info;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only version is null-checked here, but equals and hashCode also dereference libraryName,
        // so both must be non-null for use in sets.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            if (libraryName.equals(that.libraryName) && version.equals(that.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = (libraryName.hashCode() ^ 1000003) * 1000003;
        return version.hashCode() ^ hash;
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
