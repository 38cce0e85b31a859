package jp.co.draratro.support_sdk.request.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.annotations.SerializedName;

/**
 * Serialised under the root key "environmentInfo". Country and language are also exposed through
 * toKvp.
 */
public class EnvironmentInfo extends BaseRequestData {

    private static final String LANGUAGE_FIELD = "language";
    private static final String COUNTRY_FIELD = "region";

    /**
     * The JSON key is "country", but toKvp uses "region".
     */
    @SerializedName("country")
    @RequestField(COUNTRY_FIELD)
    private final String country;

    @SerializedName("modelName")
    private final String modelName;

    @SerializedName("os_version")
    private final String osVersion;

    /**
     * Defaults to 0 when the builder never sets it.
     */
    @SerializedName("timeZoneOffset")
    private final long timeZoneOffsetMs;

    @SerializedName("metadata")
    private Map<String, String> metadata;

    @SerializedName(LANGUAGE_FIELD)
    @RequestField(LANGUAGE_FIELD)
    private final String language;

    @SerializedName("device_id")
    private String deviceId;

    public String getCountry() {
        return country;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public String getMetadata(String key) { return metadata == null ? null : metadata.get(key); }

    public String getModelName() {
        return modelName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public long getTimeZoneOffsetMs() {
        return timeZoneOffsetMs;
    }

    private EnvironmentInfo(final String country, final String language, final long timeZoneOffsetMs,
                            final String modelName, final String osVersion,
                            final Map<String,String> metadata, final String deviceId) {
        super("environmentInfo");
        this.country = country;
        this.language = language;
        this.timeZoneOffsetMs = timeZoneOffsetMs;
        this.modelName = modelName;
        this.osVersion = osVersion;
        // The metadata is copied, so the built instance does not share the builder's map.
        if (metadata != null) {
            this.metadata = new HashMap<>(metadata);
        }
        this.deviceId = deviceId;
    }

    public static class Builder extends BaseDataBuilder<EnvironmentInfo> {

        private String country;
        private String language;
        private long timeZoneOffsetMs;
        private String modelName;
        private String osVersion;
        private Map<String,String> metadata;
        private String deviceId;


        /**
         * Every current* method except the Build-based ones reads from this locale, not from the
         * system default.
         */
        private final Locale locale;

        public Builder(Locale locale) {
            this.locale = locale;
        }

        /**
         * Set the current country to the given value.
         */
        public Builder country(String country) {
            this.country = country;
            return this;
        }

        /**
         * Set the device's Android OS name, version, patch and incremental update.
         */
        public Builder currentAndroidVersion() {
            String codeName    = Build.VERSION.CODENAME;
            String versionCode = Integer.toString(Build.VERSION.SDK_INT);
            String versionName = Build.VERSION.RELEASE;
            String incrUpdate  = Build.VERSION.INCREMENTAL;

            // Example: codename "REL", SDK 33 and release "13" give "REL 33 13 " followed by the
            // incremental string.
            this.osVersion = codeName + " " + versionCode + " "
                             + versionName + " " + incrUpdate;
            return this;
        }

        /**
         * Get the country information from the locale of the device and set the current
         * country to that value.
         */
        public Builder currentCountry() {
            return country(this.locale.getCountry());
        }

        /**
         * Set the device id to the Android ID of this device.
         */
        public Builder currentDeviceId(final Context context) {
            // This reads ANDROID_ID from the secure settings of the given context's content
            // resolver.
            this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return this;
        }

        /**
         * Get the language information from the locale of the device and set the current
         * language to that value.
         */
        public Builder currentLanguage() {
            return language(this.locale.getLanguage());
        }

        /**
         * Get the name and manufacturer of this model of device.
         */
        public Builder currentModelName() {
            // Example: manufacturer "Sony" and model "XQ-AT51" give "Sony XQ-AT51".
            modelName(Build.MANUFACTURER + " " + Build.MODEL);
            return this;
        }

        /**
         * Get the timezone's raw offset from GMT in milliseconds and set the current
         * timezone offset to that value.
         */
        public Builder currentTimeZone() {
            // The raw offset leaves out daylight saving. For example, UTC+9 gives 9 × 3,600,000 =
            // 32,400,000 ms.
            return timeZoneOffset(TimeZone.getDefault().getRawOffset());
        }

        /**
         * Set the current device id to the given value.
         */
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Set the current language to the given value.
         */
        public Builder language(String language) {
            this.language = language;
            return this;
        }

        /**
         * Add a key-value set to the metadata map.
         */
        public Builder metadata(String key, String value) {
            // The map is created lazily. An existing key is overwritten.
            if (this.metadata == null) {
                metadata = new HashMap<>();
            }
            metadata.put(key, value);
            return this;
        }

        /**
         * Set the model name of the device to the given value.
         */
        public Builder modelName(String n) {
            this.modelName = n;
            return this;
        }

        /**
         * Set the timezone's offset from GMT to the given value (in milliseconds).
         */
        public Builder timeZoneOffset(long tzOffset) {
            this.timeZoneOffsetMs = tzOffset;
            return this;
        }

        @Override
        public EnvironmentInfo createInstance() {
            return new EnvironmentInfo(this.country, this.language, this.timeZoneOffsetMs,
                                       this.modelName, this.osVersion, this.metadata,
                                       this.deviceId);
        }
    }
}
