/*
 * Reads one asset as UTF-8, line by line, into the text view of the EULA layout while the activity
 * is created. setAssetFile has to run before onCreate, because onCreate opens assetFile directly.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import jp.co.draratro.support.R;

/**
 * Shows the text of one asset file. Subclasses name the file with setAssetFile before onCreate
 * runs (EulaActivity does it in its constructor).
 */
public class AssetTextActivity extends BaseActivity {
    private static final String LOG_TAG = AssetTextActivity.class.getSimpleName();

    private String assetFile;

    public AssetTextActivity(String screenName) {
        super(screenName);
    }

    public void setAssetFile(String assetFile) {
        this.assetFile = assetFile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity);
        setTitle(R.string.eulaTitle);

        TextView text = viewById(R.id.eulaText);
        StringBuilder builder = new StringBuilder();
        // Try-with-resources closes the reader, and the asset stream with it, whether reading
        // succeeds or fails.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getAssets().open(assetFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back; CRLF files lose their
                // carriage returns.
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            // A failure is only logged: lines read before it are still shown, and an asset that
            // cannot be opened leaves the text empty.
            Log.e(LOG_TAG, "Error reading asset " + assetFile + ": " + e);
        }
        text.setText(builder.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu on this screen.
        return false;
    }
}
