/*
 * Describes the update check as a POST to a fixed path, paired with Update as the response class
 * the Request contract requires.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.Update;
import jp.co.draratro.support_sdk.request.Request;

public class CheckUpdateRequest implements Request<Update> {
    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestPath() {
        return "/api/v1/checkUpdate";
    }

    @Override
    public Class<Update> getResponseClass() {
        return Update.class;
    }
}
