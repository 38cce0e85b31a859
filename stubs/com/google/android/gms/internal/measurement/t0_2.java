// Stand-in (compile only) for the measurement SDK's queued client task: nothing in the app runs it.
package com.google.android.gms.internal.measurement;

public class t0_2 {
    public t0_2(h1_2 client, d1_2 listener, int kind) {
    }
}
