// Stand-in (compile only) for androidx core's WindowInsetsCompat: nothing in the app runs it.
package viewcompat;

public class WindowInsetsCompat {
    public WindowInsetsImpl impl;

    public int getSystemWindowInsetTop() {
        return 0;
    }
}
