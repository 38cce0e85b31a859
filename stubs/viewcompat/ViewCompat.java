// Stand-in (compile only) for androidx core's ViewCompat: nothing in the app runs it.
package viewcompat;

public class ViewCompat {
    public static int[] ACTION_IDS;
}
