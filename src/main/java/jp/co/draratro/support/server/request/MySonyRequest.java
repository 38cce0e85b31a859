/*
 * Describes a POST whose path comes entirely from the caller, paired with MySonyResponse as the
 * response class; its three fields are fixed at construction.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.MySonyResponse;
import jp.co.draratro.support_sdk.request.Request;

public class MySonyRequest implements Request<MySonyResponse> {

    private String path;
    private String locale;
    private String token;

    public MySonyRequest(String path,String locale,String token){
        // getRequestPath returns this value verbatim, so the caller must pass the complete
        // relative path.
        this.path = path;
        this.locale = locale;
        this.token = token;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return path;
    }

    @Override
    public Class<MySonyResponse> getResponseClass() {
        return MySonyResponse.class;
    }
}
