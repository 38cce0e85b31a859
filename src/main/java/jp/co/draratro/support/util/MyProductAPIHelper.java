/*
 * Sends model lookups to a fixed server and records product series that did not match.
 * requestMyProductAPI derives the model name from a search URL and the area code from the query
 * locale, then hands the request to a shared Connection whose listener receives the response.
 * saveMismatchProduct keeps a comma-joined list of series in settings.
 */
package jp.co.draratro.support.util;

import android.content.Context;

import java.util.Arrays;
import java.util.Locale;

import jp.co.draratro.support.server.request.MyProductRequest;
import jp.co.draratro.support.server.response.MyProductResponse;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

public class MyProductAPIHelper {
   /**
    * Created on the first request and reused by every later one, so the server settings below
    * apply for as long as the class stays loaded.
    */
   static Connection connection;

   public static void requestMyProductAPI(SWTSearch search, ResponseListener<MyProductResponse> responseListener, Context context) {
      if (connection == null) {
         Server server = new Server() {
            @Override
            public boolean canIgnoreCertErrors() {
               return false;
            }

            @Override
            public String getBaseUrl() {
               return "https://www.support.example";
            }

            @Override
            public Server.RequestFormat getRequestFormat() {
               return Server.RequestFormat.JSON;
            }

            @Override
            public boolean isDebugServer() {
               return false;
            }
         };
         connection = new Connection(server, null);
      }

      MyProductRequest request = new MyProductRequest();
      String requestUrl = search.getUrl();
      // The model name is the text after the last slash: .../products/ABC-1 gives ABC-1, while a
      // URL ending in a slash or containing no slash leaves the name empty.
      int slashIndex = requestUrl.lastIndexOf("/");
      String modelName = "";
      if (slashIndex != -1) {
         modelName = requestUrl.substring(slashIndex + 1);
      }

      request.setModelName(modelName);
      Locale locale = SettingsHelper.getHelper(context).getQueryLocale();
      // The locale is remapped through CountryHelper, so a query locale of es_MX is sent as es_LM.
      request.setLocale(CountryHelper.getInstance(context).getAreaCode(locale));
      connection.sendRequest(request, responseListener, new RequestData[]{null});
   }

   public static void saveMismatchProduct(String productSeries, Context context) {
      SettingsHelper settingsHelper = SettingsHelper.getHelper(context);
      String mismatchList = settingsHelper.getMismatchByMyProduct();
      String modifiedList = productSeries;
      // The stored value is a comma-joined list, and an empty list is replaced by the new series
      // alone. Whole entries are compared, so "X1" is appended while "X10" is stored.
      if (!"".equals(mismatchList)) {
         // With "A,B" stored, saving C stores "A,B,C", while saving B writes "A,B" back unchanged.
         if (!Arrays.asList(mismatchList.split(",")).contains(productSeries)) {
            modifiedList = mismatchList + "," + productSeries;
         } else {
            modifiedList = mismatchList;
         }
      }

      settingsHelper.setMismatchByMyProduct(modifiedList);
   }
}
