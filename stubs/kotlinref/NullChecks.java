// Stand-in (compile only) for Kotlin's null-check intrinsics: nothing in the app runs it.
package kotlinref;

public class NullChecks {
    public static void checkNotNull(Object value, String name) {
    }
}
