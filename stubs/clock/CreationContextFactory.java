// Stand-in (compile only) for the Firebase transport runtime's creation-context factory: nothing in the app runs it.
package clock;

import android.content.Context;

import compat.TypefaceCompatImpl;

public class CreationContextFactory {
    public CreationContextFactory(Context context, TypefaceCompatImpl wallClock, UptimeClock monotonicClock, int kind) {
    }
}
