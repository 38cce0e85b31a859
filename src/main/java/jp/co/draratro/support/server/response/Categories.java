/*
 * Holds one page of categories with its pagination data and can split that page into categories
 * that carry a redirect URL and those that do not. Both filters return a new Categories object,
 * leaving this one unchanged while sharing the same Category instances.
 */
package jp.co.draratro.support.server.response;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Categories {

    @SerializedName("pagination")
    private ProductAndCategoryPagination pagination;

    @SerializedName("categories")
    private List<Category> categories;


    public Categories(ProductAndCategoryPagination pagination, List<Category> categories) {
        this.pagination = pagination;
        this.categories = categories;
    }


    /**
     * Keeps only entries whose redirect URL is non-null and non-empty; the new pagination keeps
     * the original start, category id and filter and takes both of its size arguments from the
     * filtered list.
     */
    public Categories filterOnlyLinks() {
        ArrayList<Category> links = new ArrayList<>();
        for (Category category : this.categories) {
            if (category.getRedirectUrl() == null) {
                continue;
            }

            if (category.getRedirectUrl().length() > 0) {
                links.add(category);
            }
        }

        ProductAndCategoryPagination newPagination = new ProductAndCategoryPagination(this.pagination.getStart(),
                links.size(), links.size(), 0, this.pagination.getCategoryId(), this.pagination.getFilter());

        return new Categories(newPagination, links);
    }


    /**
     * Keeps the complement of filterOnlyLinks, the entries with a null or empty URL, so a page of
     * 5 with 2 linked entries gives 3 here and 2 from filterOnlyLinks.
     */
    public Categories filterOutLinks() {
        ArrayList<Category> nonLinks = new ArrayList<>();
        for (Category category : this.categories) {
            if (category.getRedirectUrl() != null) {
                if (category.getRedirectUrl().length() != 0) {
                    continue;
                }
            }

            nonLinks.add(category);
        }

        ProductAndCategoryPagination newPagination = new ProductAndCategoryPagination(this.pagination.getStart(),
                nonLinks.size(), nonLinks.size(), 0, this.pagination.getCategoryId(), this.pagination.getFilter());

        return new Categories(newPagination, nonLinks);
    }


    public List<Category> getCategories() {
        return categories;
    }


    public ProductAndCategoryPagination getPagination() {
        return pagination;
    }
}
