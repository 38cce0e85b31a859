/*
 * Tests SDK requests sent through a Connection built from the server, partner, app and environment
 * info that SettingsHelper supplies, checking each parsed response, the JSON body the server
 * received, and that listeners are called on the main thread. The send helper is the one path for
 * those requests: a fresh Connection, the request, then idling until the listener has run. A
 * second test calls SolutionsServerDataProvider with HttpClientConnector directly, which returns
 * the response or throws. A model named "fail-500" or "fail-503" gets an error answer whose status
 * reaches the caller as a ServerException.
 */
package jp.co.draratro.support_sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.draratro.support.AppTest;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.connection.HttpClientConnector;
import jp.co.draratro.support_sdk.connection.RequestProcessor;
import jp.co.draratro.support_sdk.connection.SolutionsServerDataProvider;
import jp.co.draratro.support_sdk.request.BrowseSolutionsRequest;
import jp.co.draratro.support_sdk.request.GetSolutionsRequest;
import jp.co.draratro.support_sdk.request.GetTutorialRequest;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.ProductSet;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;
import jp.co.draratro.support_sdk.response.GetSolutionsResponse;
import jp.co.draratro.support_sdk.response.GetTutorialResponse;
import standin.StandInServer;

/**
 * J36: the SDK's requests through Connection, built as the app's data sources build it, and
 * through the SDK's other connector, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** What a listener was told, and on which thread. */
    static class Result<T> implements ResponseListener<T> {
        /**
         * Each field is set by whichever callback ran; the other stays null.
         */
        T response;
        Exception error;
        boolean onMainThread;

        @Override
        public void onError(Exception exception) {
            error = exception;
            // Comparing the current looper with the main one records whether the callback ran on
            // the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(T response) {
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private SettingsHelper settings;

    @Before
    public void setUp() {
        AppTest.start();
        settings = SettingsHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a new Connection for each request, so nothing is shared between requests apart from
     * the server's record of what it received.
     */
    private <T> Result<T> send(Request<T> request, RequestData... data) {
        Connection connection = new Connection(settings.getServer(), settings.getPartnerInfo(),
                settings.getAppInfo(), settings.getEnvironmentInfo());
        Result<T> result = new Result<>();
        connection.sendRequest(request, result, data);
        // The result is read only after idle(), once the request has completed and its listener
        // has been called.
        AppTest.idle();
        assertTrue(result.onMainThread);
        return result;
    }

    @Test
    public void sdkRequestsReachTheServerAndTheirErrorsTheListener() throws Exception {
        // The product set holds model "WH-500" with one metadata pair, serial = "1", as the body
        // checks below confirm.
        Result<GetSolutionsResponse> solutions = send(new GetSolutionsRequest(),
                new ProductSet.Builder().addProduct("WH-500", "serial", "1").build());
        assertEquals(3, solutions.response.getSolutions().size());
        JsonObject body = JsonParser.parseString(StandInServer.lastBody("/api/v1/getSolutions")).getAsJsonObject();
        // The first product of the posted productSet carries the model name and its metadata
        // object.
        JsonObject product = body.getAsJsonObject("productSet").getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("WH-500", product.get("modelName").getAsString());
        assertEquals("1", product.getAsJsonObject("metadata").get("serial").getAsString());
        // Each request body also carries the partner, app and environment info the Connection was
        // built with.
        assertTrue(body.has("partnerInfo") && body.has("appInfo") && body.has("environmentInfo"));

        // The server answers browseSolutions with a redirect, the answer of a browse request; the
        // tutorial request has a path of its own.
        ProductSet headphones = new ProductSet.Builder().addProduct("WH-500").build();
        Result<BrowseSolutionsResponse> browse = send(new BrowseSolutionsRequest(), headphones);
        // The browse answer's URL names the model in its query, e.g. "model=WH-500".
        assertTrue(browse.response.getUrl().contains("model=WH-500"));
        Result<GetTutorialResponse> tutorial = send(new GetTutorialRequest(), headphones);
        assertTrue(tutorial.error == null && tutorial.response != null);
        // Exactly one post reached the tutorial's own path.
        assertEquals(1, AppTest.sent("/api/v1/getTutorial"));
        // An empty answer is an answer too.
        assertNotNull(new RequestProcessor<GetTutorialResponse>().process(new GetTutorialRequest(),
                new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8))));

        Result<GetSolutionsResponse> failed = send(new GetSolutionsRequest(),
                new ProductSet.Builder().addProduct("fail-500").build());
        // A "fail-500" model makes the server answer with status 500, which reaches onError as a
        // ServerException carrying that status.
        assertEquals(500, ((ServerException) failed.error).getStatus());
    }

    @Test
    public void httpClientConnectorPostsTheRequest() throws Exception {
        // Unlike Connection, the provider is called synchronously and gives back the parsed
        // response itself.
        SolutionsServerDataProvider<GetSolutionsResponse> provider = new SolutionsServerDataProvider<>(
                settings.getServer(), settings.getPartnerInfo(), new HttpClientConnector(), new RequestProcessor<GetSolutionsResponse>());
        GetSolutionsResponse answer = provider.get(new GetSolutionsRequest(), settings.getAppInfo(),
                new ProductSet.Builder().addProduct("WH-500").build());
        assertEquals(3, answer.getSolutions().size());
        try {
            // This call passes no app info, only the product set; the 503 answer must come out as
            // a thrown ServerException.
            provider.get(new GetSolutionsRequest(), new ProductSet.Builder().addProduct("fail-503").build());
            // Reached only if no exception was thrown.
            fail();
        } catch (ServerException e) {
            assertEquals(503, e.getStatus());
        }
    }
}
