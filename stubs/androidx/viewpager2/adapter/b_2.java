// Stand-in (compile only) for a decompiled multi-role library class (lifecycle's ViewModelProvider, a transport creation-context factory): nothing in the app runs it.
package androidx.viewpager2.adapter;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.v0_2;

import clock.UptimeClock;
import compat.TypefaceCompatImpl;
import extras.EmptyExtras;
import kotlinref.KClassRef;

public class b_2 {
    public b_2(ViewModelStore store, v0_2 factory, EmptyExtras defaultCreationExtras) {
    }

    public b_2(Context context, TypefaceCompatImpl wallClock, UptimeClock monotonicClock, int kind) {
    }

    public ViewModel v(KClassRef modelClass, String key) {
        return null;
    }
}
