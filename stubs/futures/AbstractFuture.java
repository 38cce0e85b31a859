// Stand-in (compile only) for a Guava-style AbstractFuture and its atomic helper: nothing in the app runs it.
package futures;

public class AbstractFuture {
    public static AtomicHelper ATOMIC_HELPER;

    public static void complete(AbstractFuture future) {
    }

    public static class AtomicHelper {
        public boolean casValue(AbstractFuture future, Object expect, Object update) {
            return false;
        }
    }
}
