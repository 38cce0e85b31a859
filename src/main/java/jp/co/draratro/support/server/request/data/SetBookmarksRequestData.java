/*
 * Builds a bookmark upload: a list of entries, each holding a title and a purchase date taken from
 * a search result, plus a PIM status string. The Builder turns each added SWTSearch into a
 * BookmarkModel at once, and build() copies the gathered list, written under the keys models and
 * PIMStatus.
 */
package jp.co.draratro.support.server.request.data;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support_sdk.request.data.BaseRequestData;

import com.google.gson.annotations.SerializedName;

public class SetBookmarksRequestData extends BaseRequestData {

    public static class Builder implements DataBuilder<SetBookmarksRequestData> {

        /**
         * Sent as the string "0" unless setPimStatus replaces it.
         */
        private String pimStatus = "0";
        private final List<BookmarkModel> bookmarks = new ArrayList<>();


        /**
         * Copies the values out of the search result at call time, so later changes to that result
         * do not reach the request; a null purchase date is sent as an empty string, while the
         * title is taken as is.
         */
        public Builder addBookmark(SWTSearch searchResult) {
            BookmarkModel bookmarkModel = new BookmarkModel();
            bookmarkModel.setModel(searchResult.getTitle());
            bookmarkModel.setPurchaseDate(searchResult.getPurchaseDate() == null ? "" : searchResult.getPurchaseDate());
            bookmarks.add(bookmarkModel);

            return this;
        }


        public Builder setPimStatus(String pimStatus) {
            this.pimStatus = pimStatus;
            return this;
        }


        @Override
        public SetBookmarksRequestData build() {
            return new SetBookmarksRequestData(bookmarks, pimStatus);
        }
    }

    public static class BookmarkModel {

        @SerializedName("model")
        private String model;

        @SerializedName("purchaseDate")
        private String purchaseDate;


        public void setModel(String model) {
            this.model = model;
        }


        public void setPurchaseDate(String purchaseDate) {
            this.purchaseDate = purchaseDate;
        }
    }

    @SerializedName("models")
    private final List<BookmarkModel> bookmarks;

    @SerializedName("PIMStatus")
    private String pimStatus;


    private SetBookmarksRequestData(List<BookmarkModel> bookmarkList, String pimStatus) {
        super("bookmarks");

        bookmarks = new ArrayList<>(bookmarkList);
        this.pimStatus = pimStatus;
    }
}
