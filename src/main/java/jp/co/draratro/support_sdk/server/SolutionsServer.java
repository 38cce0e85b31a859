package jp.co.draratro.support_sdk.server;

/**
 * The solutions servers; the name is the saved setting and the label of the server list.
 */
public enum SolutionsServer implements Server {

    PRODUCTION("https://api.solutions.example", false);

    private final String baseUrl;
    private final boolean debugServer;

    SolutionsServer(String baseUrl, boolean debugServer) {
        this.baseUrl = baseUrl;
        this.debugServer = debugServer;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public RequestFormat getRequestFormat() {
        return RequestFormat.JSON;
    }

    @Override
    public boolean isDebugServer() {
        return debugServer;
    }

    @Override
    public boolean canIgnoreCertErrors() {
        return debugServer;
    }
}
