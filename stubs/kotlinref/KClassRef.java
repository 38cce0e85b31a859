// Stand-in (compile only) for Kotlin's class reference: nothing in the app runs it.
package kotlinref;

import java.util.HashMap;

public class KClassRef {
    public static HashMap KOTLIN_NAMES;
    public Class javaClass;
}
