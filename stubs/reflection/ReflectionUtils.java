// Stand-in (compile only) for gson's internal reflection helper: nothing in the app runs it.
package reflection;

import com.google.android.gms.internal.measurement.d3_2;

import java.lang.reflect.Constructor;

public class ReflectionUtils {
    public static d3_2 ACCESS_HELPER;

    public static String describeConstructor(Constructor constructor) {
        return null;
    }
}
