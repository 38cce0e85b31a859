package jp.co.draratro.support_sdk.request.data;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * ProductSet is a request data class that stores a list of ProductInfo objects.
 */
public class ProductSet extends BaseRequestData {

    @SerializedName("products")
    private final List<ProductInfo> products;

    public ProductSet(List<ProductInfo> products) {
        super("productSet");
        // The list is copied, so adding to the builder after build() does not change this set.
        // getProducts returns the copy itself.
        this.products = new ArrayList<>(products);
    }

    public List<ProductInfo> getProducts() {
        return products;
    }

    public static class Builder extends BaseDataBuilder<ProductSet> {

        private List<ProductInfo> products = new ArrayList<>();

        /**
         * Add a new ProductInfo with the given string and optional metadata pairs.
         */
        public Builder addProduct(String model, String... keyValuePairs) {
            // Built immediately, so the same even key/value pair rule from ProductInfo.model
            // applies here.
            products.add(new ProductInfo.Builder().model(model, keyValuePairs).build());
            return this;
        }

        /**
         * Add an existing ProductInfo to the set.
         */
        public Builder addProduct(ProductInfo product) {
            // The product is stored as given. Null is not rejected.
            products.add(product);
            return this;
        }

        @Override
        public ProductSet createInstance() {
            return new ProductSet(this.products);
        }

    }
}
