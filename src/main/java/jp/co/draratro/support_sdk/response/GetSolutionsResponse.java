/*
 * Gson target for the solutions answer: a list of solutions, each with its tag strings and a URL.
 */
package jp.co.draratro.support_sdk.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GetSolutionsRequest: the solutions for the product sent.
 */
public class GetSolutionsResponse {

    @SerializedName("solutions")
    private List<Solution> solutions;

    public List<Solution> getSolutions() {
        return solutions;
    }

    /**
     * Gson fills these fields from the JSON; any key the answer lacks stays null.
     */
    public static class Solution {

        @SerializedName("tags")
        private List<String> tags;

        @SerializedName("url")
        private String url;

        public List<String> getTags() {
            return tags;
        }

        public String getUrl() {
            return url;
        }
    }
}
