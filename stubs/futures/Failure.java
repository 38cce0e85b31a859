// Stand-in (compile only) for a Guava-style AbstractFuture's failure value: nothing in the app runs it.
package futures;

public class Failure {
    public Failure(Throwable exception) {
    }
}
