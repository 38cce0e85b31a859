/*
 * Extracts a product name from an NFC intent carrying Bluetooth out-of-band pairing data.
 * getProductName walks every NDEF record of every message and, for each MIME record of the
 * Bluetooth OOB type, passes its payload to parseBluetoothHandover. That method reads the address,
 * then length-type fields looking for a local name. The first record yielding a valid, non-empty
 * name is normalized and returned; an exception, or no such record, ends in
 * ProductNameParsingException. getMimeType exposes the MIME type this parser handles.
 */
package jp.co.draratro.support.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class BluetoothProductNameParser implements NfcHelper.NfcIntentProductNameParser {
    private static final String LOG_TAG = BluetoothProductNameParser.class.getSimpleName();
    private static final String BLUETOOTH_PAIRING_MIME_TYPE = "application/vnd.bluetooth.ep.oob";

    @Override
    public String getMimeType() {
        return BLUETOOTH_PAIRING_MIME_TYPE;
    }

    @Override
    public String getProductName(Intent intent) throws NfcHelper.ProductNameParsingException {
        try {
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (messages != null) {
                for (Parcelable message : messages) {
                    for (NdefRecord r : ((NdefMessage) message).getRecords()) {
                        // The record type bytes must equal the ASCII bytes of the MIME string
                        // exactly, case included.
                        if (r.getTnf() == NdefRecord.TNF_MIME_MEDIA && Arrays.equals(r.getType(),
                                BLUETOOTH_PAIRING_MIME_TYPE.getBytes(Charset.forName("US-ASCII")))) {
                            // parse bluetooth pairing packet
                            ByteBuffer buf = ByteBuffer.wrap(r.getPayload());
                            BluetoothHandoverData bluetoothData = parseBluetoothHandover(buf);
                            if (bluetoothData.valid && bluetoothData.name.length() > 0) {
                                return normalizeProductName(bluetoothData.name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error parsing intent: " + e);
            throw new NfcHelper.ProductNameParsingException(e);
        }
        // Reached when there are no messages, no matching record, or only empty names; thrown
        // without a cause.
        throw new NfcHelper.ProductNameParsingException();
    }

    /**
     * Drops the checked prefix plus the one character after it, then deletes parenthesised groups
     * and trims. For example, prefix + " ABC-1 (X)" becomes "ABC-1 (X)", then "ABC-1 ", then
     * "ABC-1".
     */
    public String normalizeProductName(String productName) {
        String name = productName;
        if (name.toLowerCase(Locale.getDefault()).startsWith("sony")) {
            name = name.substring("Sony".length() + 1);
        }
        // Each match runs from "(" to the next ")"; spaces beside a removed group stay, and only
        // leading and trailing ones are trimmed.
        name = name.replaceAll("\\([^\\)]*\\)", "");
        name = name.trim();
        return name;
    }

    public BluetoothHandoverData parseBluetoothHandover(ByteBuffer bb) {
        BluetoothHandoverData result = new BluetoothHandoverData();
        try {
            bb.position(2); // skip the OOB data length
            // The six address bytes are stored least significant first; the loop swaps index i
            // with 5-i for i = 0..2 to put them in display order.
            byte[] addrbuf = new byte[6];
            bb.get(addrbuf);
            for (int i = 0; i < 3; i++) {
                byte t = addrbuf[i];
                addrbuf[i] = addrbuf[5 - i];
                addrbuf[5 - i] = t;
            }

            // Valid means the header and address were read; a later underflow leaves it true with
            // whatever name was found so far.
            result.valid = true;

            int fieldLen, fieldType;
            // Each field is a length byte that counts the type byte plus the data, then a type
            // byte, then length-1 data bytes. For example, 05 09 'A' 'B' 'C' 'D' gives fieldLen 5,
            // type 0x09 and the name "ABCD".
            while (bb.remaining() > 0) {
                fieldLen = bb.get();
                fieldType = bb.get();
                switch (fieldType) {
                    // A shortened name overwrites any name already set, including a complete name
                    // from an earlier 0x09 field.
                    case 0x08:
                        // shortened local name is the best we've got
                        byte[] buf = new byte[fieldLen - 1];
                        bb.get(buf);
                        result.name = new String(buf, Charset.forName("UTF-8"));
                        break;
                    // A complete local name is taken only when no name has been read yet.
                    case 0x09:
                        if (result.name == null) {
                            buf = new byte[fieldLen - 1];
                            bb.get(buf);
                            result.name = new String(buf, Charset.forName("UTF-8"));
                        } else {
                            // name already known, skip this attribute
                            bb.position(bb.position() + fieldLen - 1);
                        }
                        break;
                    default:
                        // skip this attribute
                        bb.position(bb.position() + fieldLen - 1);
                }
            }
        } catch (IllegalArgumentException e) {
            // position() throws IllegalArgumentException when a skip goes past the buffer's limit;
            // the partial result is returned.
            Log.e(LOG_TAG, "BT OOB: invalid BT address");
        } catch (BufferUnderflowException e) {
            Log.e(LOG_TAG, "BT OOB: payload shorter than expected");
        }

        // A valid result always gets a non-null name, so callers can call length() on it; an
        // invalid result keeps null.
        if (result.valid && result.name == null) {
            result.name = "";
        }
        return result;
    }

    /**
     * Result holder filled by parseBluetoothHandover; callers check valid before reading name.
     */
    public static class BluetoothHandoverData {
        public String name;
        public boolean valid = false;
    }

}
