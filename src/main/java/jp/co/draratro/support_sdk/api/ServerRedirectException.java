package jp.co.draratro.support_sdk.api;

/**
 * The server answered with a redirect; the URL is its Location.
 */
public class ServerRedirectException extends ServerException {

    private final String url;

    public ServerRedirectException(int status, String url) {
        super(status, "Redirect to " + url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
