// Stand-in (compile only) for the measurement SDK's scope: nothing in the app runs it.
package measurement;

public class MeasurementScope {
    public Object service;
}
