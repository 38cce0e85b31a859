// Stand-in (compile only) for lifecycle's ViewModelProvider.Factory: nothing in the app runs it.
package androidx.lifecycle;

public interface v0_2 {
}
