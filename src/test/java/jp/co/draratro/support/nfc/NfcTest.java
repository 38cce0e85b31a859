package jp.co.draratro.support.nfc;

import static jp.co.draratro.support.AppTest.idle;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.HomeActivity;
import jp.co.draratro.support.activity.ProductHomeActivity;
import jp.co.draratro.support.server.response.SWTSearch;

/**
 * NFC tags read while a screen is in front: the system delivers them through the screen's
 * foreground dispatch, and the tag's product page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        AppTest.start();
        // A device with NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void tagsOpenTheirProductPageAndAnUnknownModelShowsNotFound() {
        home = AppLaunch.toHome(AppLaunch.launcher());

        scan(NdefRecord.createMime("application/x-sony-pmm", pmm("DIRECT-55:TV-55A100")));
        assertEquals("TV-55A100", nextProductPage().getTitle());
        // A headset's Bluetooth pairing tag names it "Sony WH-500 (Black)".
        scan(NdefRecord.createMime("application/vnd.bluetooth.ep.oob", bluetoothOutOfBand("Sony WH-500 (Black)")));
        assertEquals("WH-500", nextProductPage().getTitle());

        scan(NdefRecord.createMime("application/x-sony-pmm", pmm("DIRECT-99:ZZ-999")));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorProductNotFound, "ZZ-999"),
                shadowOf(alert).getMessage().toString());
    }

    /** As the system sends a discovered tag to the foreground dispatch the screen enabled. */
    private void scan(NdefRecord record) {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(home.get()));
        Intent discovered = new Intent(shadowOf(adapter.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType(record.toMimeType())
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
        home.newIntent(discovered);
        idle();
    }

    private SWTSearch nextProductPage() {
        Intent page = AppLaunch.nextStartedOf(ProductHomeActivity.class);
        assertNotNull("no product page", page);
        return page.getParcelableExtra("product");
    }

    /** A PMM record: the SSID entry (key 0x10 0x00, its length in two decimal digits, the text). */
    private static byte[] pmm(String ssid) {
        byte[] text = ssid.getBytes(US_ASCII);
        return ByteBuffer.allocate(4 + text.length)
                .put(new byte[] {0x10, 0x00, (byte) (text.length / 10), (byte) (text.length % 10)}).put(text).array();
    }

    /** A Bluetooth OOB record: its length, the device address, and the complete local name (0x09). */
    private static byte[] bluetoothOutOfBand(String name) {
        byte[] text = name.getBytes(US_ASCII);
        return ByteBuffer.allocate(10 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) (10 + text.length)).put(new byte[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06})
                .put((byte) (text.length + 1)).put((byte) 0x09).put(text).array();
    }
}
