// Stand-in (compile only) for the measurement SDK's queued client task: nothing in the app runs it.
package measurement;

public class ClientTask {
    public ClientTask(MeasurementClient client, EventListenerWrapper listener, int kind) {
    }
}
