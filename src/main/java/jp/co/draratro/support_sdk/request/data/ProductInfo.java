package jp.co.draratro.support_sdk.request.data;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * model and idModel go into JSON as "modelName" and "idModelName", and into toKvp as "model" and
 * "idModel".
 */
public class ProductInfo extends BaseRequestData {

    private static final String MODEL_FIELD = "model";
    private static final String ID_MODEL_FIELD = "idModel";

    @SerializedName("modelName")
    @RequestField(MODEL_FIELD)
    private final String model;

    @SerializedName("idModelName")
    @RequestField(ID_MODEL_FIELD)
    private final String idModel;

    @SerializedName("json")
    private String json;

    @SerializedName("metadata")
    private Map<String,String> metadata;

    /*
    The metadata map is null when no metadata was set.
     */
    public String getMetadata(String key) { return metadata != null ? metadata.get(key) : null; }

    public String getModel() {
        return model;
    }

    private ProductInfo(final String model, final String idModel, final Map<String,String> metadata, final String json) {
        super("productInfo");
        this.model = model;
        this.idModel = idModel;
        if (metadata != null) {
            this.metadata = new HashMap<>(metadata);
        }
        this.json = json;
    }

    public static class Builder extends BaseDataBuilder<ProductInfo> {

        private String model;
        private String idModel;
        private Map<String,String> metadata;
        private String json;

        /**
         * Set the IDModel of the product.
         */
        public Builder idModel (String idModel) {
            this.idModel = idModel;
            return this;
        }

        /**
         * Add a key-value set to the metadata map.
         */
        public Builder metadata(String key, String value)
        {
            if (this.metadata == null) {
                metadata = new HashMap<>();
            }
            metadata.put(key, value);
            return this;
        }

        /**
         * Set the model string of the product. Any number of key-value pair strings are then
         * put into a new metadata map that is added to the outgoing JSON serialisation.
         */
        public Builder model(String model, String... keyValuePairs) {
            this.model = model;
            // The pairs must alternate key, value. An odd count throws
            // ArrayIndexOutOfBoundsException on the last key.
            if (keyValuePairs.length > 0) {
                // When pairs are given, this replaces any metadata set earlier. With no pairs,
                // earlier metadata is kept.
                metadata = new HashMap<>();
                for (int i = 0; i < keyValuePairs.length; i+=2) {
                    metadata.put(keyValuePairs[i], keyValuePairs[i+1]);
                }
            }
            return this;
        }

        public Builder setJson(String json) {
            this.json = json;
            return this;
        }

        @Override
        public ProductInfo createInstance() {
            return new ProductInfo(model, idModel, metadata, json);
        }
    }
}
