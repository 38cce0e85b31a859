/*
 * Returns the SDK version string and a JSON object that maps each partner application key to its
 * partner ID, which Gson builds by serializing a HashMap.
 */
package jp.co.draratro.support_sdk;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

public class SupportSDK {

    /**
     * RequestProcessor adds this version to every logged response.
     */
    public static String getVersion() {
        return "2.16.3";
    }

    // Partner ID
    public static String getPartnerId() {
        // A new map is built and serialized on each call. HashMap keeps no key order, so the field
        // order in the returned JSON is not fixed.
        Map<String, String> map = new HashMap<>();
        map.put("SUPPORT_BY_SONY", "<SUPPORT_BY_SONY_PARTNER_ID>");
        map.put("SONGPAL", "<SONGPAL_PARTNER_ID>");
        map.put("HeadPhoneConnect", "<HEADPHONE_CONNECT_PARTNER_ID>");
        map.put("SSH", "<SSH_PARTNER_ID>");
        map.put("UXP", "<UXP_PARTNER_ID>");
        map.put("UNKNOWN_PARTNER", "<UNKNOWN_PARTNER_ID>");
        map.put("HeadReleatedTransferFunction", "<HEAD_RELATED_TRANSFER_FUNCTION_PARTNER_ID>");
        Gson gson = new Gson();
        return gson.toJson(map);
    }
}
