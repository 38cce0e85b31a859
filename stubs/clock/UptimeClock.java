// Stand-in (compile only) for the Firebase transport runtime's uptime clock: nothing in the app runs it.
package clock;

public class UptimeClock {
    public UptimeClock(int kind) {
    }
}
