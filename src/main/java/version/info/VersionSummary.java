package version.info;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class VersionSummary {
    public final String versionString;
    public final TypedHolder holder;

    /**
     * The base string is built once from the given set, so later changes to that set are not
     * reflected.
     */
    public VersionSummary(Set<LibraryVersion> library, TypedHolder holder) {
        this.versionString = joinVersions(library);
        this.holder = holder;
    }

    public String getFullVersion() {
        Set extraVersions;
        // The holder must wrap a HashSet, which also serves as the lock for reading it.
        // A copy taken under the lock, so other threads may change the set while it is joined.
        synchronized (holder.value) {
            extraVersions = new HashSet((HashSet) holder.value);
        }
        // With no extra versions the base string is returned without a trailing space.
        if (extraVersions.isEmpty()) {
            return versionString;
        }
        StringBuilder result = new StringBuilder().append(versionString).append(' ');
        return result.append(joinVersions(extraVersions)).toString();
    }

    /**
     * Joins entries as name/version separated by single spaces, in the set's iteration order; for
     * example {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
     */
    public static String joinVersions(Set<LibraryVersion> libraryVersions) {
        StringBuilder result = new StringBuilder();
        Iterator<LibraryVersion> it = libraryVersions.iterator();
        while (it.hasNext()) {
            LibraryVersion libraryVersion = it.next();
            result.append(libraryVersion.libraryName)
                    .append('/')
                    .append(libraryVersion.version);
            if (it.hasNext()) {
                result.append(' ');
            }
        }
        return result.toString();
    }
}
