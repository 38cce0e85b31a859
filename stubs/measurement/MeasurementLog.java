// Stand-in (compile only) for the measurement SDK's log: nothing in the app runs it.
package measurement;

public class MeasurementLog {
    public LogChannel debug;
    public LogChannel serviceError;
    public LogChannel clientError;
    public LogChannel error;
    public LogChannel info;
    public LogChannel serviceWarning;
    public LogChannel clientWarning;
    public LogChannel warning;
    public LogChannel verbose;
}
