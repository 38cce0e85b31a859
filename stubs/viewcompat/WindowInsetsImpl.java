// Stand-in (compile only) for androidx core's WindowInsetsCompat.Impl: nothing in the app runs it.
package viewcompat;

public class WindowInsetsImpl {
    public boolean isConsumed() {
        return false;
    }
}
