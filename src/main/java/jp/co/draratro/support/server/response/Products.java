package jp.co.draratro.support.server.response;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the products of a category, like Categories.
 */
public class Products {

    @SerializedName("pagination")
    private ProductAndCategoryPagination pagination;

    @SerializedName("products")
    private List<Product> products;

    public ProductAndCategoryPagination getPagination() {
        return pagination;
    }

    public List<Product> getProducts() {
        return products;
    }
}
