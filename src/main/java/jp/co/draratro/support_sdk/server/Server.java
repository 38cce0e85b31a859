package jp.co.draratro.support_sdk.server;

/**
 * A server the SDK sends its requests to; SolutionsServerDataProvider reads the request format.
 */
public interface Server {

    enum RequestFormat { JSON, FIELDS }

    /**
     * Base of every request path, with no trailing slash.
     */
    String getBaseUrl();

    RequestFormat getRequestFormat();

    boolean isDebugServer();

    /**
     * True only where the connector may accept any certificate.
     */
    boolean canIgnoreCertErrors();
}
