/*
 * Collects four strings, locale, sysOrigin, MemMac and dsplyClmn, for a request whose JSON keys
 * match the field names exactly, including the leading capital of MemMac. The Builder stores them
 * until build() passes them to the private constructor, and dsplyClmn can be built up over several
 * calls.
 */
package jp.co.draratro.support.server.request.data;

import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class MySonyRequestData extends BaseRequestData {

    public static class Builder implements DataBuilder<MySonyRequestData> {

        private String MemMac;
        private String dsplyClmn;
        private String locale;
        private String sysOrigin;

        /**
         * Joins successive values with commas: addDsplyClmn("a") followed by addDsplyClmn("b")
         * gives "a,b"; while the stored value is null or empty the new value replaces it, so the
         * result never starts with a comma.
         */
        public Builder addDsplyClmn(final String dsplyClmn) {
            if (this.dsplyClmn == null || this.dsplyClmn.length() == 0) {
                this.dsplyClmn = dsplyClmn;
            } else {
                this.dsplyClmn = this.dsplyClmn + "," + dsplyClmn;
            }

            return this;
        }

        public Builder setLocale(final String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setMemMac(final String MemMac) {
            this.MemMac = MemMac;
            return this;
        }

        public Builder setSysOrigin(final String sysOrigin) {
            this.sysOrigin = sysOrigin;
            return this;
        }


        @Override
        public MySonyRequestData build() {
            return new MySonyRequestData(locale, sysOrigin, MemMac, dsplyClmn);
        }
    }

    @SerializedName("locale")
    private String locale;

    @SerializedName("sysOrigin")
    private String sysOrigin;

    @SerializedName("MemMac")
    private String MemMac;

    @SerializedName("dsplyClmn")
    private String dsplyClmn;

    private MySonyRequestData(final String locale, final String sysOrigin,
            final String memMac, final String dsplyClmn) {
        super("");
        this.locale = locale;
        this.sysOrigin = sysOrigin;
        MemMac = memMac;
        this.dsplyClmn = dsplyClmn;
    }
}
