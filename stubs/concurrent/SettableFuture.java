// Stand-in (compile only) for a Guava-style settable future: nothing in the app runs it.
package concurrent;

import futures.AbstractFuture;

public class SettableFuture extends AbstractFuture {
}
