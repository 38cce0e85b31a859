/*
 * Answers locale questions from two sources: hard-coded area lists plus a remapping table built in
 * code, and per-locale entries that Gson parses from the locales.json asset into a LocaleList.
 * Callers turn a Locale into an area code with getAreaCode and can pass that string to the isX
 * membership checks. The EULA, privacy, URL and notification lookups go through
 * LocaleList.getLocaleInfo and throw UnsupportedLocaleException for locales absent from the JSON.
 * A single instance, created on the first getInstance call, holds all of this state.
 */
package jp.co.draratro.support.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;

import com.google.gson.Gson;

public class CountryHelper {
   public static final String TAG = "CountryHelper";
   /**
    * Set once by getInstance; the Context from that first call is kept for resource and settings
    * access, and contexts passed later are ignored.
    */
   private static CountryHelper INSTANCE = null;
   private List<String> euAreas;
   private List<String> france;
   private List<String> hongkong;
   /**
    * Stays null if locales.json cannot be opened or read, because the IOException is only logged.
    */
   private LocaleList localeList;
   private List<String> macao;
   private List<String> mySonyApArea;
   private Map<String, String> specialAreas;
   private List<String> taiwan;
   private Context context;

   private CountryHelper(Context context) {
      this.context = context;
      // The in-code tables are filled before the asset is read, so area codes and membership
      // checks still work when loading the JSON fails.
      this.initSpecialAreas();
      this.initHongKong();
      this.initTaiwan();
      this.initMacao();
      this.initFrance();
      this.initEuAreas();
      this.initMySonyAreas();
      InputStreamReader inputStreamReader = null;
      InputStream inputStream = null;

      try {
         inputStream = context.getAssets().open("locales.json");
         inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
         BufferedReader reader = new BufferedReader(inputStreamReader);
         StringBuilder json = new StringBuilder();

         String line;
         // Lines are joined without separators, which keeps valid JSON intact because raw line
         // breaks can only occur between tokens, never inside a string.
         while((line = reader.readLine()) != null) {
            json.append(line);
         }

         String jsonData = json.toString();
         Log.d(TAG, "Loaded JSON: " + jsonData);
         this.localeList = new Gson().fromJson(jsonData, LocaleList.class);
         Log.i("Arlo", "localeList is " + this.localeList);
      } catch (IOException e) {
         Log.e(TAG, "Error retrieving locales.json: " + e + ".");
      } finally {
         // Close failures are swallowed so they cannot replace the outcome of the read. Closing
         // the reader first also closes the stream it wraps, so the second close acts on an
         // already closed stream.
         if (inputStreamReader != null) {
            try {
               inputStreamReader.close();
            } catch (IOException e) {
            }
         }

         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
            }
         }

      }

   }

   public static CountryHelper getInstance(Context context) {
      if (INSTANCE == null) {
         INSTANCE = new CountryHelper(context);
      }

      return INSTANCE;
   }

   /**
    * Keys use the Locale.toString form, language_COUNTRY, and are matched exactly, so a code must
    * match both parts and their case.
    */
   private void initEuAreas() {
      this.euAreas = new ArrayList();
      this.euAreas.add("de_AT");
      this.euAreas.add("fr_BE");
      this.euAreas.add("nl_BE");
      this.euAreas.add("hr_BA");
      this.euAreas.add("bg_BG");
      this.euAreas.add("hr_HR");
      this.euAreas.add("cs_CZ");
      this.euAreas.add("da_DK");
      this.euAreas.add("en_EE");
      this.euAreas.add("fi_FI");
      this.euAreas.add("fr_FR");
      this.euAreas.add("de_DE");
      this.euAreas.add("el_GR");
      this.euAreas.add("hu_HU");
      this.euAreas.add("en_IE");
      this.euAreas.add("it_IT");
      this.euAreas.add("en_LV");
      this.euAreas.add("lt_LT");
      this.euAreas.add("de_LU");
      this.euAreas.add("fr_LU");
      this.euAreas.add("mk_MK");
      this.euAreas.add("nl_NL");
      this.euAreas.add("no_NO");
      this.euAreas.add("pl_PL");
      this.euAreas.add("pt_PT");
      this.euAreas.add("ro_RO");
      this.euAreas.add("sr_YU");
      this.euAreas.add("sk_SK");
      this.euAreas.add("sl_SI");
      this.euAreas.add("es_ES");
      this.euAreas.add("sv_SE");
      this.euAreas.add("de_CH");
      this.euAreas.add("fr_CH");
      this.euAreas.add("en_GB");
      this.euAreas.add("uk_UA");
      this.euAreas.add("ru_KZ");
      this.euAreas.add("ru_RU");
      this.euAreas.add("tr_TR");
   }

   private void initFrance() {
      this.france = new ArrayList();
      this.france.add("fr_FR");
   }

   private void initHongKong() {
      this.hongkong = new ArrayList();
      this.hongkong.add("en_HK");
      this.hongkong.add("zh_HK");
   }

   private void initMacao() {
      this.macao = new ArrayList();
      this.macao.add("en_MO");
      this.macao.add("zh_MO");
   }

   private void initMySonyAreas() {
      this.mySonyApArea = new ArrayList();
      this.mySonyApArea.add("zh_TW");
      this.mySonyApArea.add("en_AU");
      this.mySonyApArea.add("en_NZ");
   }

   /**
    * Maps a locale string to the area code used in its place; keys not listed here pass through
    * getAreaCode unchanged.
    */
   private void initSpecialAreas() {
      this.specialAreas = new HashMap();
      this.specialAreas.put("en_SA", "en_XM");
      this.specialAreas.put("en_AE", "en_XM");
      this.specialAreas.put("en_PK", "en_XM");
      // ru_KZ is also listed in euAreas, but getAreaCode turns it into en_XM, so
      // isInEU(getAreaCode(locale)) is false for it while isInEU("ru_KZ") is true.
      this.specialAreas.put("ru_KZ", "en_XM");
      this.specialAreas.put("en_ZA", "en_XM");
      this.specialAreas.put("en_KE", "en_XM");
      this.specialAreas.put("en_KW", "en_XM");
      this.specialAreas.put("en_QA", "en_XM");
      this.specialAreas.put("en_OM", "en_XM");
      this.specialAreas.put("en_BH", "en_XM");
      this.specialAreas.put("nb_NO", "no_NO");
      this.specialAreas.put("ru_BY", "ru_RU");
      this.specialAreas.put("es_AR", "es_LM");
      this.specialAreas.put("es_BO", "es_LM");
      this.specialAreas.put("es_CL", "es_LM");
      this.specialAreas.put("es_CO", "es_LM");
      this.specialAreas.put("es_CR", "es_LM");
      this.specialAreas.put("es_DO", "es_LM");
      this.specialAreas.put("es_EC", "es_LM");
      this.specialAreas.put("es_SV", "es_LM");
      this.specialAreas.put("es_GT", "es_LM");
      this.specialAreas.put("es_HN", "es_LM");
      this.specialAreas.put("es_MX", "es_LM");
      this.specialAreas.put("es_NI", "es_LM");
      this.specialAreas.put("es_PA", "es_LM");
      this.specialAreas.put("es_PY", "es_LM");
      this.specialAreas.put("es_PE", "es_LM");
      this.specialAreas.put("es_UY", "es_LM");
      // Macao locales resolve to Hong Kong codes: getAreaCode gives en_HK for en_MO, so for that
      // result isHongKong is true and isMacao is false.
      this.specialAreas.put("en_MO", "en_HK");
      this.specialAreas.put("zh_MO", "zh_HK");
   }

   private void initTaiwan() {
      this.taiwan = new ArrayList();
      this.taiwan.add("zh_TW");
   }

   /**
    * Uses the same rule as isPrivacyPolicyEnabled, so notifications depend on whether the locale
    * has a non-empty privacy file.
    */
   public boolean areNotificationsEnabled(Locale locale) throws CountryHelper.UnsupportedLocaleException {
      return this.isPrivacyPolicyEnabled(locale);
   }

   public String getAreaCode(Locale locale) {
      // Locale.toString gives language_COUNTRY, for example es_MX, which the table maps to es_LM.
      // A locale with a variant or script yields a longer string that matches no key and is
      // returned as is.
      String areaCode = locale.toString();
      return this.specialAreas.containsKey(areaCode) ? this.specialAreas.get(areaCode) : areaCode;
   }

   /**
    * Finds the entry whose language and country both match, and throws UnsupportedLocaleException
    * when none does.
    */
   public String getEulaFile(Locale locale) throws CountryHelper.UnsupportedLocaleException {
      return this.localeList.getLocaleInfo(locale).getEulaFile();
   }

   public String getPrivacyPolicyFile(Locale locale) throws CountryHelper.UnsupportedLocaleException {
      return this.localeList.getLocaleInfo(locale).getPrivacyFile();
   }

   /**
    * Sorts the list that LocaleList builds on each call, first by country name as shown in the
    * device locale, then by language name when countries tie.
    */
   public List<Locale> getSupportedLocales() {
      List<Locale> locales = this.localeList.getSupportedLocales();
      final Locale deviceLocale = SettingsHelper.getHelper(this.context).getDeviceLocale();
      Collections.sort(locales, new Comparator<Locale>() {
         @Override
         public int compare(Locale locale1, Locale locale2) {
            // NFD splits accented letters into a base letter plus a mark, so a name starting with
            // Ö sorts among the O names instead of after Z; compareToIgnoreCase then ignores case
            // differences.
            int compareTo = Normalizer.normalize(locale1.getDisplayCountry(deviceLocale), Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(locale2.getDisplayCountry(deviceLocale), Normalizer.Form.NFD));
            return compareTo == 0 ? Normalizer.normalize(locale1.getDisplayLanguage(deviceLocale), Normalizer.Form.NFD).compareToIgnoreCase(Normalizer.normalize(locale2.getDisplayLanguage(deviceLocale), Normalizer.Form.NFD)) : compareTo;
         }
      });
      return locales;
   }

   public UrlSet getUrls(Locale locale) throws CountryHelper.UnsupportedLocaleException {
      return this.localeList.getLocaleInfo(locale).getUrlSet();
   }

   public boolean isAgreeAgain(Locale locale) {
      // Builds a key such as ja_JP, with lowercase language and uppercase country, and checks it
      // against the locale string array resource.
      return Arrays.asList(this.context.getResources().getStringArray(R.array.locale)).contains(locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());
   }

   /**
    * These membership checks take an area code string, such as one returned by getAreaCode, and
    * compare it exactly against a fixed list.
    */
   public boolean isFrance(String areaCode) {
      return this.france.contains(areaCode);
   }

   public boolean isHongKong(String areaCode) {
      return this.hongkong.contains(areaCode);
   }

   public boolean isInEU(String areaCode) {
      return this.euAreas.contains(areaCode);
   }

   public boolean isInMySonyApArea(String areaCode) {
      return this.mySonyApArea.contains(areaCode);
   }

   public boolean isMacao(String areaCode) {
      return this.macao.contains(areaCode);
   }

   public boolean isPrivacyPolicyEnabled(Locale locale) throws CountryHelper.UnsupportedLocaleException {
      LocaleInfo info = this.localeList.getLocaleInfo(locale);
      // A missing privacyFile and an empty one both count as disabled.
      return info.getPrivacyFile() != null && info.getPrivacyFile().length() > 0;
   }

   public boolean isTaiWan(String areaCode) {
      return this.taiwan.contains(areaCode);
   }

   /**
    * Thrown by LocaleList.getLocaleInfo when no entry matches a locale's language and country.
    */
   public static class UnsupportedLocaleException extends Exception {
      public UnsupportedLocaleException() {
      }

      public UnsupportedLocaleException(String message) {
         super(message);
      }

      public UnsupportedLocaleException(String message, Throwable cause) {
         super(message, cause);
      }

      public UnsupportedLocaleException(Throwable cause) {
         super(cause);
      }
   }
}
