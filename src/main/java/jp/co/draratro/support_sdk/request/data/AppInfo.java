package jp.co.draratro.support_sdk.request.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.support_sdk.SupportSDK;
import jp.co.draratro.support_sdk.log.Logger;

import com.google.gson.annotations.SerializedName;

public final class AppInfo extends BaseRequestData {

    public static final String ANDROID_PLATFORM = "Android";
    private static final String SDK_VERSION = "sdkVer";

    @SerializedName("build_platform")
    private final String buildPlatform;
    @SerializedName("name")
    private final String name;
    @SerializedName(SDK_VERSION)
    private final String sdkVer;
    @SerializedName("version")
    private final String version;
    @SerializedName("language")
    private final String language;
    @SerializedName("country")
    private final String country;
    @SerializedName("metadata")
    private Map<String, String> metadata;

    public String getBuildPlatform() {
        return buildPlatform;
    }

    /**
     * The metadata map stays null until at least one metadata entry has been set on the builder;
     * until then every key gives null.
     */
    public String getMetadata(String key) {
        return metadata == null ? null : metadata.get(key);
    }

    public String getName() {
        return name;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public String getVersion() {
        return version;
    }

    private AppInfo(String name, String version, String sdkVer, String buildPlatform,
                    String language, String country,Map<String, String> metadata)
    {
        super("appInfo");
        this.name = name;
        this.version = version;
        this.sdkVer = sdkVer;
        this.language = language;
        this.country = country;
        this.buildPlatform = buildPlatform;
        // The map is copied, so later builder.metadata() calls do not change an instance that is
        // already built.
        if (metadata != null) {
            this.metadata = new HashMap<>(metadata);
        }
    }

    public static class Builder extends BaseDataBuilder<AppInfo> {

        private String name;
        private String version;
        private String sdkVer;
        private String language;
        private String country;
        private String buildPlatform;
        private Map<String, String> metadata;

        private final Context context;

        /**
         * Defaults: sdkVer is the bundled SDK version and buildPlatform is "Android". Both can be
         * overridden.
         */
        public Builder(Context context) {
            this.sdkVer = SupportSDK.getVersion();
            this.context = context;
            this.buildPlatform = ANDROID_PLATFORM;
        }

        /**
         * Set the build platform of the parent app, e.g. "iOS", "Android".
         */
        public Builder buildPlatform(String platform) {
            buildPlatform = platform;
            return this;
        }

        /**
         * Set the name of the app to the application label of the package.
         */
        public Builder currentAppName() {
            // The CharSequence label is converted with toString(), so any styling in it is
            // dropped.
            final PackageManager packageManager = this.context.getPackageManager();
            final String appName = packageManager.getApplicationLabel(this.context.getApplicationInfo()).toString();
            return name(appName);
        }

        /**
         * Get the version name of the package and set it as the version of the app.
         */
        public Builder currentAppVersion() {
            // Flag 0 requests no extra package details; only versionName is read.
            try {
                final PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                return version(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // On failure the error is logged and any version set earlier is kept, so the chain
                // can continue.
                Logger.error("Error retrieving app version: " + e);
                return this;
            }
        }

        /**
         * Set the current country to the given value.
         */
        public Builder currentCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * Set the current language to the given value.
         */
        public Builder currentLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Add a key-value set to the metadata map.
         */
        public Builder metadata(String key, String value) {
            // The map is created lazily. An existing key is overwritten by the newer value.
            if (this.metadata == null) {
                metadata = new HashMap<>();
            }
            metadata.put(key, value);
            return this;
        }

        /**
         * Set the name of the app to a given value.
         */
        public Builder name(String n) {
            this.name = n;
            return this;
        }

        /**
         * Override the SDK version with a custom value.
         */
        public Builder sdkVer(String version) {
            this.sdkVer = version;
            return this;
        }

        /**
         * Set the version of the app to a given value.
         */
        public Builder version(String v) {
            this.version = v;
            return this;
        }

        @Override
        public AppInfo createInstance() {
            return new AppInfo(this.name, this.version, this.sdkVer, this.buildPlatform,
                               this.language, this.country, this.metadata);
        }
    }
}
