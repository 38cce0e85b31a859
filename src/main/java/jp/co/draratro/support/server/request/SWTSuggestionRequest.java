/*
 * Builds a GET path for search suggestions from an optional locale and query, paired with
 * SWTSuggestions as the response class. Each field can come from the constructor or a setter and
 * is read afresh on every path build.
 */
package jp.co.draratro.support.server.request;

import android.net.Uri;

import jp.co.draratro.support.server.response.SWTSuggestions;
import jp.co.draratro.support_sdk.request.Request;

/**
 * SWTドメインのAPIを実行するRequestクラス
 *
 */
public class SWTSuggestionRequest implements Request<SWTSuggestions> {

    private String locale;
    private String query;

    public SWTSuggestionRequest(){

    }

    /**
     *
     * @param locale ロケールを指定する(例:en_GB)
     * @param query クエリパラメータを指定する(例:abc)
     */
    public SWTSuggestionRequest(String locale,String query){
        this.locale = locale;
        this.query = query;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getRequestPath() {
        String path = null;
        if(getLocale() != null) {
            // The /suggest segment is added only when a locale is present; a null locale leaves
            // the bare /api/content/support base.
            path = "/api/content/support/" + getLocale() + "/suggest";
        }else{
            path = "/api/content/support";
        }

        if(getQuery() != null) {
            // The query is URL-encoded, so locale en_GB and query a b give
            // /api/content/support/en_GB/suggest?query=a%20b&application-id=sbs.
            path += "?query=" + Uri.encode(getQuery()) + "&application-id=sbs";
        }else{
            path += "?application-id=sbs";
        }
        return path;
    }

    @Override
    public Class<SWTSuggestions> getResponseClass() {
        return SWTSuggestions.class;
    }
}
