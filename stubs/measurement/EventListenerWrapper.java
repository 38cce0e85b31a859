// Stand-in (compile only) for the measurement SDK's wrapper around an event listener: nothing in the app runs it.
package measurement;

import listener.MeasurementEventListener;

public class EventListenerWrapper {
    public EventListenerWrapper(MeasurementEventListener listener) {
    }
}
