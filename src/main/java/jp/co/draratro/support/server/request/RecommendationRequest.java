/*
 * Builds a GET path for one fixed support article under a chosen locale, paired with
 * RecommendationResponse as the response class. The locale comes from the constructor or setter
 * and is read each time the path is built.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.RecommendationResponse;
import jp.co.draratro.support_sdk.request.Request;

/**
 * SWTドメインのAPIを実行するRequestクラス
 *
 */
public class RecommendationRequest implements Request<RecommendationResponse> {

    private String locale;

    public RecommendationRequest(){

    }

    /**
     *
     * @param locale ロケールを指定する(例:en_GB)
     */
    public RecommendationRequest(String locale){
        this.locale = locale;
    }

    public String getLocale(){
        return locale;
    }

    public void setLocale(String locale){
        this.locale = locale;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getRequestPath() {
        String baseUrl = "/api/content/support/";
        String param = "/articles/00254290";
        // With a null locale the path uses en_GB, while locale fr_FR gives
        // /api/content/support/fr_FR followed by the fixed article segment; the locale is not
        // encoded.
        String path = getLocale() != null ? baseUrl + getLocale() : baseUrl + "en_GB";
        return path + param;
    }

    @Override
    public Class<RecommendationResponse> getResponseClass() {
        return RecommendationResponse.class;
    }
}
