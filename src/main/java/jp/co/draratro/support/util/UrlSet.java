package jp.co.draratro.support.util;

import l6.b_2;

/**
 * Read-only holder of the URLs and domains listed below. Nothing in this class assigns the fields,
 * so each getter returns whatever was stored, or null if nothing was.
 */
public class UrlSet {

    /**
     * Each annotation value repeats its field name exactly.
     */
    @b_2("appRatingUrl")
    private String appRatingUrl;

    @b_2("fullDomain")
    private String fullDomain;

    @b_2("importFromMySony")
    private String importFromMySony;

    @b_2("marketUrl")
    private String marketUrl;

    @b_2("nfcUrl")
    private String nfcUrl;

    @b_2("noServerHelpUrl")
    private String noServerHelpUrl;

    @b_2("officialSiteUrl")
    private String officialSiteUrl;

    @b_2("pdfReaderUrl")
    private String pdfReaderUrl;

    @b_2("registerToMySony")
    private String registerToMySony;

    @b_2("swtDomain")
    private String swtDomain;

    @b_2("whereIsModelNumberUrl")
    private String whereIsModelNumberUrl;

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
