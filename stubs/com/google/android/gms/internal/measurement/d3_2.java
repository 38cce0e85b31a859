// Stand-in (compile only) for a decompiled multi-role library class (gson's record helper where TypedHolder names it): nothing in the app runs it.
package com.google.android.gms.internal.measurement;

public class d3_2 {
}
