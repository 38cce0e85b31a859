package jp.co.draratro.support_sdk.response;

/**
 * Answer of BrowseSolutionsRequest: the server redirects to the solutions page.
 */
public class BrowseSolutionsResponse {

    private final String url;

    public BrowseSolutionsResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
