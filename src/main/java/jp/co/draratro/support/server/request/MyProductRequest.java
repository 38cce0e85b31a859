/*
 * Builds a GET path that fetches one product's content under a locale. The locale and model name
 * sit in fields set by the constructor or the setters. The path is rebuilt on each getRequestPath
 * call, so a setter change affects later calls.
 */
package jp.co.draratro.support.server.request;

import android.util.Log;

import jp.co.draratro.support.server.response.MyProductResponse;
import jp.co.draratro.support_sdk.request.Request;

/**
 * SWTドメインのAPIを実行するRequestクラス
 *
 */
public class MyProductRequest implements Request<MyProductResponse> {

    private String locale;
    private String modelName;

    public MyProductRequest(){

    }

    /**
     *
     * @param locale ロケールを指定する(例:en_GB)
     * @param modelName モデル名を指定する
     */
    public MyProductRequest(String locale, String modelName){
        this.locale = locale;
        this.modelName = modelName;
    }

    public String getLocale(){
        return locale;
    }

    public void setLocale(String locale){
        this.locale = locale;
    }

    public String getModelName(){
        return modelName;
    }

    public void setModelName(String modelName){
        this.modelName = modelName;
    }
    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getRequestPath() {
        String baseUrl = "/api/content/support/";
        String param = "/products/";
        // A null locale falls back to en_GB, so no locale with model X gives
        // /api/content/support/en_GB/products/X?application-id=sbs.
        String path = getLocale() != null ? baseUrl + getLocale() : baseUrl + "en_GB";
        // The model name is appended as is, without URL encoding. A null model name becomes the
        // text null in the path.
        path += param + getModelName() + "?application-id=sbs";
        Log.i("Robin", "doman:" + path);
        return path;
    }

    @Override
    public Class<MyProductResponse> getResponseClass() {
        return MyProductResponse.class;
    }
}
