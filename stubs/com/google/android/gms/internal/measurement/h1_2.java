// Stand-in (compile only) for the measurement SDK's client: nothing in the app runs it.
package com.google.android.gms.internal.measurement;

import android.os.RemoteException;

import java.util.List;

public class h1_2 {
    public String a;
    public List e;
    public MeasurementApi h;

    public void b(t0_2 task) {
    }

    public interface MeasurementApi {
        void registerOnMeasurementEventListener(d1_2 listener) throws RemoteException;
    }
}
