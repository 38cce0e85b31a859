package jp.co.draratro.support.util;

/**
 * Removes HTML markup from text the server sends (product titles such as "<b>KD</b>-55").
 */
public class HtmlUtil {

    public static String delHTMLTag(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("<[^>]*>", "");
    }
}
