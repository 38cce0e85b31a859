/*
 * Shows the EULA by pointing AssetTextActivity at the EULA asset file name taken from settings.
 */
package jp.co.draratro.support.activity;

import jp.co.draratro.support.settings.SettingsHelper;

public class EulaActivity extends AssetTextActivity {
    public static final String LOG_TAG = EulaActivity.class.getSimpleName();

    public EulaActivity() {
        super("EULA");

        setAssetFile(SettingsHelper.getHelper(this).getEulaFile());
    }
}
