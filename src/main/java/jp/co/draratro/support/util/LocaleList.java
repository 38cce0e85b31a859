/*
 * Holds the locales array parsed from locales.json and answers lookups by Locale against it.
 */
package jp.co.draratro.support.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class LocaleList {
   @SerializedName("locales")
   List<LocaleInfo> locales;

   /**
    * Scans entries in JSON order and returns the first whose country and language codes both equal
    * the Locale's, compared case-sensitively; any duplicate entries after it are never reached.
    */
   public LocaleInfo getLocaleInfo(Locale locale) throws CountryHelper.UnsupportedLocaleException {
      Iterator<LocaleInfo> iterator = this.locales.iterator();

      LocaleInfo info;
      do {
         if (!iterator.hasNext()) {
            throw new CountryHelper.UnsupportedLocaleException("Locale " + locale.getLanguage() + "_" + locale.getCountry() + " is not supported.");
         }

         info = iterator.next();
      } while(!info.getCountryCode().equals(locale.getCountry()) || !info.getLanguageCode().equals(locale.getLanguage()));

      return info;
   }

   /**
    * Builds a new list with one Locale per entry, in JSON order. When the JSON had no locales
    * array, the field is null and an empty list is returned.
    */
   public List<Locale> getSupportedLocales() {
      if (this.locales == null) {
         Log.i("Arlo", "locales is null");
         return Collections.emptyList();
      } else {
         List<Locale> result = new ArrayList(this.locales.size());
         Iterator<LocaleInfo> iterator = this.locales.iterator();

         while(iterator.hasNext()) {
            LocaleInfo info = iterator.next();
            result.add(new Locale(info.getLanguageCode(), info.getCountryCode()));
         }

         return result;
      }
   }
}
