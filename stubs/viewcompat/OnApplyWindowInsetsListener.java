// Stand-in (compile only) for androidx core's OnApplyWindowInsetsListener: nothing in the app runs it.
package viewcompat;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
