// Stand-in (compile only) for the measurement SDK's log channel: nothing in the app runs it.
package measurement;

public class LogChannel {
    public void log(String message) {
    }

    public void logOneArg(Object arg, String message) {
    }

    public void logTwoArgs(String message, Object arg1, Object arg2) {
    }

    public void logThreeArgs(String message, Object arg1, Object arg2, Object arg3) {
    }
}
