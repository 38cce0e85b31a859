/*
 * Holds one entry of the locales array in locales.json as Gson fills it: language and country
 * codes, EULA and privacy file names, and a UrlSet. Any key missing from the JSON leaves its field
 * null.
 */
package jp.co.draratro.support.util;

import com.google.gson.annotations.SerializedName;

public class LocaleInfo {
   @SerializedName("countryCode")
   private String countryCode;
   @SerializedName("eulaFile")
   private String eulaFile;
   @SerializedName("languageCode")
   private String languageCode;
   @SerializedName("privacyFile")
   private String privacyFile;
   @SerializedName("urls")
   private UrlSet urlSet;

   public String getCountryCode() {
      return this.countryCode;
   }

   public String getEulaFile() {
      return this.eulaFile;
   }

   public String getLanguageCode() {
      return this.languageCode;
   }

   public String getPrivacyFile() {
      return this.privacyFile;
   }

   public UrlSet getUrlSet() {
      return this.urlSet;
   }
}
