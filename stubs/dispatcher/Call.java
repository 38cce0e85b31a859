// Stand-in (compile only) for an HTTP client's call, as its dispatcher keeps it in flight: nothing in the app runs it.
package dispatcher;

public class Call {
}
