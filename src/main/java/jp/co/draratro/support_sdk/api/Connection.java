package jp.co.draratro.support_sdk.api;

import java.util.Arrays;

import jp.co.draratro.support_sdk.connection.ConnectionTask;
import jp.co.draratro.support_sdk.connection.DataProvider;
import jp.co.draratro.support_sdk.connection.HttpUrlConnectionConnector;
import jp.co.draratro.support_sdk.connection.RequestProcessor;
import jp.co.draratro.support_sdk.connection.SolutionsServerDataProvider;
import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

/**
 * Holds data sent with every request; each sendRequest builds its own provider and connector, so
 * nothing is shared between requests.
 */
public class Connection {

    final RequestData[] staticInfo;
    final Server server;
    final PartnerInfo partnerInfo;

    /**
     * @param partnerInfo uniquely identifies the partner application.
     * @param staticInfo  one or more data elements to include in every request to the server.
     */
    @SuppressWarnings("WeakerAccess")
    public Connection(Server server, PartnerInfo partnerInfo, RequestData... staticInfo) {
        this.server = server;
        this.partnerInfo = partnerInfo;
        this.staticInfo = staticInfo;
    }

    /**
     * Merge elements from multiple arrays (having a common base class).
     *
     * @param base   The first array; its contents are copied into a new array.  If this array is null,
     *               this method will return null.
     * @param others Other arrays, potentially null arrays.  If null, the array is ignored.
     * @return A merged array, starting with the contents of the base array and adding
     * elements from the others.
     */
    private static <T> T[] mergeArrays(T[] base, T[]... others) {
        if (base == null) {
            return null;
        }
        if (others.length == 0) {
            return Arrays.copyOf(base, base.length);
        } else {
            int finalLength = base.length;
            for (T[] array : others) {
                if (array != null) {
                    finalLength += array.length;
                }
            }
            // Sizes are summed first so the result is allocated once at its final length.
            T[] result = Arrays.copyOf(base, finalLength);
            int insert = base.length;
            for (T[] other : others) {
                if (other != null) {
                    System.arraycopy(other, 0, result, insert, other.length);
                    insert += other.length;
                }
            }
            return result;
        }
    }

    /**
     * Send a request to the server.  This method will perform the server encounter
     * in the background, so the listener may be called later.
     *
     * @param request       which request to make.
     * @param listener      will be notified when the request is complete with the results of the request.
     * @param variableInfo  one or more data elements specific to this request.
     */
    @SuppressWarnings("WeakerAccess")
    public <T> void sendRequest(Request<T>request, ResponseListener<T> listener,RequestData... variableInfo) {

        DataProvider<T> provider =
                new SolutionsServerDataProvider<>(server, partnerInfo, new HttpUrlConnectionConnector(), new RequestProcessor<T>());

        // create connection task
        ConnectionTask<T> task = new ConnectionTask<>(request, provider, listener);

        Logger.debug("Connected Domain is : " + server.getBaseUrl());

        // send the request
        RequestData[] allData = mergeArrays(staticInfo, variableInfo);
        task.execute(allData);
    }
}
