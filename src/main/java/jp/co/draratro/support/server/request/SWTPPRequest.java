/*
 * Builds a GET path for one fixed support article under a chosen locale, paired with SWTPPResult
 * as the response class. The locale comes from the constructor or setter and is read on every path
 * build.
 */
package jp.co.draratro.support.server.request;

import jp.co.draratro.support.server.response.SWTPPResult;
import jp.co.draratro.support_sdk.request.Request;

/**
 * SWTドメインのAPIを実行するRequestクラス
 *
 */
public class SWTPPRequest implements Request<SWTPPResult> {

    private String locale;

    public SWTPPRequest(){

    }

    /**
     *
     * @param locale ロケールを指定する(例:en_GB)
     */
    public SWTPPRequest(String locale){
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
        String param = "/articles/00206876";
        // A null locale falls back to en_GB, so the default path is /api/content/support/en_GB
        // plus the article segment; a given locale is inserted as is.
        String path = getLocale() != null ? baseUrl + getLocale() : baseUrl + "en_GB";
        return path + param;
    }

    @Override
    public Class<SWTPPResult> getResponseClass() {
        return SWTPPResult.class;
    }
}
