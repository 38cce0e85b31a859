// Stand-in (compile only) for the measurement SDK's client: nothing in the app runs it.
package measurement;

import android.os.RemoteException;

import java.util.List;

public class MeasurementClient {
    public String tag;
    public List eventListeners;
    public MeasurementApi service;

    public void enqueue(ClientTask task) {
    }

    public interface MeasurementApi {
        void registerOnMeasurementEventListener(EventListenerWrapper listener) throws RemoteException;
    }
}
