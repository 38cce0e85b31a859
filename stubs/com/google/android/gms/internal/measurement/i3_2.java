// Stand-in (compile only) for a decompiled multi-role library class (an EditText helper where TypedHolder names it): nothing in the app runs it.
package com.google.android.gms.internal.measurement;

import android.widget.EditText;

public class i3_2 {
    public i3_2(EditText editText, int kind) {
    }
}
