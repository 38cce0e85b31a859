// Stand-in (compile only) for the measurement SDK's event listener: nothing in the app runs it.
package listener;

public interface MeasurementEventListener {
}
