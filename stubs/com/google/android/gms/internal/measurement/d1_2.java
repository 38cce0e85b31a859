// Stand-in (compile only) for the measurement SDK's wrapper around an event listener: nothing in the app runs it.
package com.google.android.gms.internal.measurement;

import listener.MeasurementEventListener;

public class d1_2 {
    public d1_2(MeasurementEventListener listener) {
    }
}
