/*
 * Reads a product name out of NDEF records of the Pmm MIME type. getProductName fetches the SSID
 * field through getValueFromTag, which checks the first record's type and passes its payload to
 * getValueFromNfcPayload. That walker finds the field by key and decodes its bytes with
 * decodeUtf8. The name is the second colon-separated part of the SSID, and a missing SSID or empty
 * part raises ProductNameParsingException.
 */
package jp.co.draratro.support.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PmmIntentProductNameParser implements NfcHelper.NfcIntentProductNameParser {
    private static final String LOG_TAG = "PmmIntentProductNameParser";

    private static final String PMM_APP_MIME_TYPE = "application/x-sony-pmm";

    /**
     * start is inclusive and end is an exclusive index, not a length. For
     * example, (p, 4, 9) copies bytes 4 to 8, five bytes, decoded as UTF-8. An out-of-range
     * request returns null.
     */
    public String decodeUtf8(byte[] payload, int start, int end) {
        if (payload == null || start < 0 || end < start || end > payload.length) {
            Log.e(LOG_TAG, "Value range outside of payload");
            return null;
        }
        byte[] block = new byte[end - start];
        for (int i = start; i < end; i++) {
            block[i - start] = payload[i];
        }
        try {
            return new String(block, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, e.toString());
            return null;
        }
    }

    @Override
    public String getMimeType() {
        return PMM_APP_MIME_TYPE;
    }

    @Override
    public String getProductName(Intent intent) throws NfcHelper.ProductNameParsingException {
        String ssid = getSsidFromTag(intent);

        if (ssid != null) {
                // An SSID 'X:AB-12:Y' gives 'AB-12'; with no colon, or an empty second part as in
                // 'X::Y', parsing fails.
                String[] values = ssid.split(":");
                if (values.length > 1 && values[1] != null && values[1].length() > 0) {
                    return values[1];
                } else {
                    Log.e(LOG_TAG, "SSID error: " + ssid);
                }
        } else {
            Log.e(LOG_TAG, "SSID is null");
        }
        throw new NfcHelper.ProductNameParsingException();
    }

    public String getSsidFromTag(Intent intent){
        byte[] key = {0x10,0x00}; //0x10,0x00 == SSID
        return getValueFromTag(intent, key);
    }

    public String getValueFromNfcPayload(byte[] payload, byte[] key) {
        if (payload == null || key == null || key.length < 2) {
            return null;
        }
        // The payload is a run of fields, each a two-byte key, a two-byte length and the data; the
        // loop jumps from field to field and returns null when a header or its data would run past
        // the end.
        for (int i = 0; i < payload.length - 1; ) {
            if (i + 4 > payload.length) {
                return null;
            }
            // The length is byte 2 times ten plus byte 3, so length bytes 0x01 0x02 give 1*10+2 =
            // 12.
            int dataLen = (((payload[i + 2]) & 0xFF) * 10)
                    + ((payload[i + 3]) & 0xFF);

            if (i + 4 + dataLen > payload.length) {
                return null;
            }

            // With key 0x10 0x00 and length bytes 0x00 0x05 at offset 0, the five data bytes at
            // indices 4 to 8 are decoded and the next field would start at 9.
            if ((payload[i] == key[0]) && (payload[i + 1] == key[1])) {
                return (decodeUtf8(payload, i + 4, i + 4 + dataLen));
            }
            i += (4 + dataLen);
        }
        return null;
    }

    /**
     * Isolate value from basic information stored in NFC tags of the PMM MIME type.
     */
    public String getValueFromTag(Intent intent, byte[] key) {
        String valueStr = null;
        try {
            // Only the first record of the first message is read; a record type other than the Pmm
            // MIME type yields null, as does a key not found in the payload.
            NdefMessage msg = (NdefMessage) intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)[0];
            String ndefType = new String(msg.getRecords()[0].getType(), 0,
                    msg.getRecords()[0].getType().length, "US-ASCII");
            if (!ndefType.equals(PMM_APP_MIME_TYPE)) {
                Log.i(LOG_TAG, "!ndefType.equals(Consts.NDEF_MIME_TYPE)");
                return null;
            }
            NdefRecord record = msg.getRecords()[0];
            byte[] payload = record.getPayload();
            valueStr = getValueFromNfcPayload(payload, key);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "UnsupportedEncodingException e", e);
        }
        return valueStr;
    }
}
