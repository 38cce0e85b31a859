/*
 * Wraps one partner ID, serialized as partnerId, with partnerInfo as its JSON key; toKvp gives an
 * empty map because no field carries RequestField.
 */
package jp.co.draratro.support_sdk.request.data;

import com.google.gson.annotations.SerializedName;

/**
 * RequestData class for partner information.
 */
public class PartnerInfo extends BaseRequestData {

    @SerializedName("partnerId")
    private final String partnerId;

    private PartnerInfo(String partnerId) {
        super("partnerInfo");
        this.partnerId = partnerId;
    }

    public static class Builder extends BaseDataBuilder<PartnerInfo> {

        private String partnerId;

        /**
         * Set the partner ID.
         */
        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        @Override
        public PartnerInfo createInstance() {
            // Only null is rejected, so an empty string still builds. Because build() calls
            // createInstance() before copying injected JSON, the exception is thrown before any
            // injection happens.
            if (null == partnerId) {
                throw new IllegalStateException("Cannot build PartnerInfo without a partner ID.");
            }
            return new PartnerInfo(this.partnerId);
        }
    }
}
