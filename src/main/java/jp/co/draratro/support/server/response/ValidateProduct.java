package jp.co.draratro.support.server.response;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Class mapped to response of validate product request
 * 
 */
public class ValidateProduct
{
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Null, not an empty list, when the response has no "products" key.
     */
    @SerializedName("products")
    private List<Product> products;

}
