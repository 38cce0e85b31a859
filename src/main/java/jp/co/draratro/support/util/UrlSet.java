/*
 * Holds a set of URL and domain strings that Gson fills from JSON, each field bound to the JSON
 * key of the same name through SerializedName. There are no setters, so values arrive only through
 * deserialization.
 */
package jp.co.draratro.support.util;

import com.google.gson.annotations.SerializedName;

/**
 * Any key missing from the JSON leaves its field null, so every getter can return null and callers
 * must check before use.
 */
public class UrlSet {

    /**
     * The SerializedName values match the field names, so renaming a field alone keeps the JSON
     * mapping intact.
     */
    @SerializedName("appRatingUrl")
    private String appRatingUrl;

    @SerializedName("fullDomain")
    private String fullDomain;

    @SerializedName("importFromMySony")
    private String importFromMySony;

    @SerializedName("marketUrl")
    private String marketUrl;

    @SerializedName("nfcUrl")
    private String nfcUrl;

    @SerializedName("noServerHelpUrl")
    private String noServerHelpUrl;

    @SerializedName("officialSiteUrl")
    private String officialSiteUrl;

    @SerializedName("pdfReaderUrl")
    private String pdfReaderUrl;

    @SerializedName("registerToMySony")
    private String registerToMySony;

    @SerializedName("swtDomain")
    private String swtDomain;

    @SerializedName("whereIsModelNumberUrl")
    private String whereIsModelNumberUrl;

    /**
     * The getters return the stored strings without validation or defaults.
     */
    public String getAppRatingUrl() {
        return appRatingUrl;
    }

    public String getFullDomain() {
        return fullDomain;
    }

    public String getImportFromMySony() {
        return importFromMySony;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getNfcUrl() {
        return nfcUrl;
    }

    public String getNoServerHelpUrl() {
        return noServerHelpUrl;
    }

    public String getOfficialSiteUrl() {
        return officialSiteUrl;
    }

    public String getPdfReaderUrl() {
        return pdfReaderUrl;
    }

    public String getRegisterToMySony() {
        return registerToMySony;
    }

    public String getSwtDomain() {
        return swtDomain;
    }

    public String getWhereIsModelNumberUrl() {
        return whereIsModelNumberUrl;
    }
}
