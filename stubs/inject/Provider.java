// Stand-in (compile only) for a javax.inject-style Provider: nothing in the app runs it.
package inject;

public interface Provider {
    Object get();
}
