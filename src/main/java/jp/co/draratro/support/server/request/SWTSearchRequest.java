/*
 * Builds a GET search path whose query string holds only the parameters that are set. Fields come
 * from the six-argument constructor or the setters, and type can only come from its setter.
 * getRequestPath reads them on each call and emits them in a fixed order: query, locale, num,
 * type, start, searchInSubDocuments, infer-context, then application-id. Only the query text is
 * URL-encoded.
 */
package jp.co.draratro.support.server.request;

import android.net.Uri;

import jp.co.draratro.support.server.response.SWTSearchResult;
import jp.co.draratro.support_sdk.request.Request;

/**
 * SWTドメインのAPIを実行するRequestクラス
 *
 */
public class SWTSearchRequest implements Request<SWTSearchResult> {

    private String query;
    private String locale;
    private String start;
    private String num;
    private String type;
    /**
     * Boxed so that null can mean the parameter is left out of the path, rather than sent as
     * false.
     */
    private Boolean searchInSubDocuments;
    private Boolean infer_context;

    public SWTSearchRequest(){

    }

    /**
     *
     * @param query 検索文字列を指定する
     * @param locale ロケールを指定する(例:en_GB)
     */
    public SWTSearchRequest(String query, String locale, String start, String num,Boolean searchInSubDocuments,Boolean infer_context){
        this.query = query;
        this.locale = locale;
        this.start = start;
        this.num = num;
        this.searchInSubDocuments = searchInSubDocuments;
        this.infer_context=infer_context;
    }

    public String getLocale(){
        return locale;
    }

    public void setLocale(String locale){
        this.locale = locale;
    }

    public String getNum(){
        return num;
    }

    public void setNum(String num){
        this.num = num;
    }

    public String getQuery(){
        return query;
    }

    public void setQuery(String query){
        this.query = query;
    }

    /**
     * Unboxes the field, so calling this while it is null throws NullPointerException;
     * getRequestPath checks the field itself before calling it.
     */
    public boolean isSearchInSubDocuments(){
        return searchInSubDocuments;
    }

    public void setSearchInSubDocuments(boolean searchInSubDocuments){
        this.searchInSubDocuments = searchInSubDocuments;
    }

    public String getStart(){
        return start;
    }

    public void setStart(String start){
        this.start = start;
    }

    /**
     * Also unboxes, and throws NullPointerException when the field is null; getRequestPath guards
     * on the field first.
     */
    public boolean isInfer_context(){
        return infer_context ;
    }

    public void setInfer_context(boolean infer_context ){
        this.infer_context = infer_context ;
    }

    /**
     * Not set by either constructor, so it stays null and is omitted from the path unless setType
     * is called.
     */
    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getRequestPath() {
        // Each non-null field adds name=value& (the query URL-encoded, the others as is), so
        // application-id=sbs must come last to follow the trailing ampersand; e.g. query tv and
        // locale en_GB give search?query=tv&locale=en_GB&application-id=sbs.
        String path = "/api/content/support/search?";
        if(getQuery() != null){
            path+= "query=" + Uri.encode(getQuery()) + "&";
        }
        if(getLocale() != null){
            path+= "locale=" + getLocale() +"&";
        }
        // num, type and start are appended without encoding, so they must already be URL-safe,
        // such as plain digits.
        if(getNum() != null){
            path+= "num="+ getNum() + "&";
        }
        if(getType() != null){
            path+= "type="+ getType() + "&";
        }
        if(getStart() != null){
            path+= "start="+ getStart() + "&";
        }
        if(searchInSubDocuments != null){
            path+= "searchInSubDocuments="+ isSearchInSubDocuments() + "&";
        }
        if(infer_context != null){
            // The field is sent under the hyphenated name infer-context, not its Java name.
            path+= "infer-context="+ isInfer_context() + "&";
        }
        path+="application-id=sbs";
        return path;
    }

    @Override
    public Class<SWTSearchResult> getResponseClass() {
        return SWTSearchResult.class;
    }
}
