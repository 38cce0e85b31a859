/*
 * Holds one public constant, the partner ID string, for other code to read.
 */
package jp.co.draratro.support.server;

public class SupportBySony {
    public static final String SUPPORT_BY_SONY_PARTNER_ID = "YOUR_PARTNER_ID";
}
