package util;

/**
 * String-building helpers shared by the app.
 */
public final class ReportUtils
{
    /**
     * Appends a, then b, to the builder and returns the builder's whole text.
     */
    public static String appendAndBuild(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }
}
