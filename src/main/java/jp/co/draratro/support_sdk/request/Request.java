/*
 * Contract for endpoint descriptions, giving the method, path and response type token.
 */
package jp.co.draratro.support_sdk.request;

public interface Request<T> {

    String GET = "GET";
    String POST = "POST";

    String getRequestMethod();
    String getRequestPath();
    Class<T> getResponseClass();
}
