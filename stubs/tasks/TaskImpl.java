// Stand-in (compile only) for Play services' Task implementation: nothing in the app runs it.
package tasks;

public class TaskImpl {
}
