// Stand-in (compile only) for the measurement SDK's service: nothing in the app runs it.
package measurement;

public class MeasurementService {
    public MeasurementLog log;

    public static void checkInitialized(MeasurementLog log) {
    }
}
