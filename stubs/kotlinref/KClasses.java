// Stand-in (compile only) for Kotlin's class-reference factory: nothing in the app runs it.
package kotlinref;

public class KClasses {
    public static KClassRef forClass(Class javaClass) {
        return null;
    }
}
