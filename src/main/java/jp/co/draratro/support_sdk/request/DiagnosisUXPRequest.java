/*
 * A stateless description of the diagnosis endpoint that answers only with constant values.
 */
package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.DiagnosisUXPResponse;

/**
 * Request class for DiagnosisUXP API.
 */
public class DiagnosisUXPRequest implements Request<DiagnosisUXPResponse> {

    @Override
    public String getRequestMethod() {
        return POST;
    }

    @Override
    public String getRequestPath() {
        // The path segment is diagn, not diagnosis, and this string is compared literally, so it
        // must be kept exactly as written.
        return "/api/v1/diagn/uxp";
    }

    @Override
    public Class<DiagnosisUXPResponse> getResponseClass() {
        return DiagnosisUXPResponse.class;
    }
}
