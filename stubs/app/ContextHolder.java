// Stand-in (compile only) for a library's holder of the application Context: nothing in the app runs it.
package app;

import android.content.Context;

public class ContextHolder {
    public Context context;
}
