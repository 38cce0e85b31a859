// Stand-in (compile only) for lifecycle's CreationExtras.Empty: nothing in the app runs it.
package extras;

public class EmptyExtras {
    public static EmptyExtras INSTANCE;
}
