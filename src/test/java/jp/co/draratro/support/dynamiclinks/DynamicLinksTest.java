package jp.co.draratro.support.dynamiclinks;

import static jp.co.draratro.support.AppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.support.AppLaunch;
import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.R;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.settings.SettingsHelper;
import standin.StandInServer;

/**
 * A dynamic link to the registered products of an account (the stand-in's registeredProducts):
 * the app opens with it, fetches them and imports or registers them in My products. HistoryDB
 * reads the time from Robolectric's clock, which stands still while the app saves them in one go,
 * as a fast device saves them within one millisecond.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.draratro.support.db")
public class DynamicLinksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The account's products, one of them listed twice, as the product search names them. */
    private static final List<String> REGISTERED = Arrays.asList("CAM-A7", "TV-55A100", "WH-500");

    @Before
    public void setUp() {
        AppTest.start();
    }

    @Test
    public void importLinkSavesEveryRegisteredProduct() {
        // One more product, which the product search fails.
        AppTest.serverData(data -> data.getAsJsonObject("registeredProducts").getAsJsonObject("MEMMAC-1234")
                .getAsJsonArray("products").add(JsonParser.parseString("{modelName: fail-500, purchasedDate: '2020-01-01'}")));
        AppLaunch.toHome(link("import", "MEMMAC-1234"));

        assertEquals(REGISTERED, savedModels());
        for (String model : REGISTERED) {
            assertTrue(model, StandInServer.lastBody("/api/v1/setBookmarks").contains("\"" + model + "\""));
        }
        TextView imported = ShadowDialog.getLatestDialog().findViewById(R.id.alert_model_imported_models);
        assertEquals("  -TV-55A100\n  -WH 500\n  -CAM-A7\n", imported.getText().toString());
        TextView failed = ShadowDialog.getLatestDialog().findViewById(R.id.alert_model_import_failed_models);
        assertTrue(failed.getText().toString().startsWith("  -fail-500\n"));
    }

    @Test
    public void registerLinkSavesTheConfirmedProductsAndAnUnknownTokenShowsTheError() {
        AppLaunch.toHome(link("register", "MEMMAC-1234"));
        // "Your product has been registered", then the products found, to confirm.
        click(R.id.alert_model_imported_ok);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.alert_model_registered_lst);
        assertEquals(3, found.getAdapter().getCount());
        click(R.id.alert_model_registered_ok);
        assertEquals(REGISTERED, savedModels());

        AppLaunch.toHome(link("register", "MEMMAC-UNKNOWN"));
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.alert_model_imported_title);
        assertEquals(app.getString(R.string.AlertView_MySony_error502), error.getText().toString());
    }

    /** The dynamic link as it reaches the app: its "link" parameter names the account's token. */
    private Intent link(String type, String token) {
        String locale = SettingsHelper.getHelper(app).getQueryLocale().toString();
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.support.example/?link=https://www.support.example/mysony?locale="
                + locale + "%26type=" + type + "%26token=" + token));
    }

    private static void click(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(viewId).performClick();
        idle();
    }

    private List<String> savedModels() {
        List<String> models = new ArrayList<>();
        for (SWTSearch product : new HistoryDB(app).getMyDevices()) {
            models.add(product.getTitle());
        }
        Collections.sort(models);
        return models;
    }
}
