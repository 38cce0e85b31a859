package jp.co.draratro.support_sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

import jp.co.draratro.support.server.request.CategoryRequest;
import jp.co.draratro.support.server.request.ProductRequest;
import jp.co.draratro.support.server.request.SWTSearchRequest;
import jp.co.draratro.support.server.request.data.CategoryRequestData;
import jp.co.draratro.support.server.request.data.ProductRequestData;
import jp.co.draratro.support.server.response.Categories;
import jp.co.draratro.support.server.response.Products;
import jp.co.draratro.support.server.response.SWTSearchResult;
import jp.co.draratro.support_sdk.request.BrowseSolutionsRequest;
import jp.co.draratro.support_sdk.request.GetSolutionsRequest;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.AppInfo;
import jp.co.draratro.support_sdk.request.data.EnvironmentInfo;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.ProductSet;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;
import jp.co.draratro.support_sdk.response.GetSolutionsResponse;
import jp.co.draratro.support_sdk.server.Server;
import jp.co.draratro.support_sdk.server.SolutionsServer;
import standin.StandInServer;

/**
 * The SDK's Connection against the stand-in server, as the app's data sources use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** What a listener was told, and on which thread. */
    static class Result<T> implements ResponseListener<T> {
        T response;
        Exception error;
        boolean onMainThread;

        @Override
        public void onError(Exception exception) {
            error = exception;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(T response) {
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private Connection solutions;

    @Before
    public void setUp() {
        StandInServer.start();
        // The background part runs at once on the calling thread; the listener still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        solutions = new Connection(SolutionsServer.PRODUCTION,
                new PartnerInfo.Builder().partnerId("YOUR_PARTNER_ID").build(),
                new AppInfo.Builder(RuntimeEnvironment.getApplication()).currentAppName().currentAppVersion().build(),
                new EnvironmentInfo.Builder(Locale.US).currentLanguage().currentCountry().build());
    }

    private <T> Result<T> send(Connection connection, Request<T> request, RequestData... data) {
        Result<T> result = new Result<>();
        connection.sendRequest(request, result, data);
        assertTrue(result.response == null && result.error == null);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void postsJsonAndParsesTheAnswerOnTheMainThread() {
        Result<Categories> result = send(solutions, new CategoryRequest(),
                new CategoryRequestData.Builder().parentId("40000").start(0).count(0).build());

        assertTrue(result.onMainThread);
        assertFalse(result.response.getCategories().isEmpty());
        assertEquals("40000", result.response.getCategories().get(0).getParentId());
        JsonObject body = JsonParser.parseString(StandInServer.lastBody("/api/v1/getCategories")).getAsJsonObject();
        assertEquals("YOUR_PARTNER_ID", body.getAsJsonObject("partnerInfo").get("partnerId").getAsString());
        assertEquals("40000", body.getAsJsonObject("pagination").get("parent_id").getAsString());
        assertEquals("en", body.getAsJsonObject("environmentInfo").get("language").getAsString());
    }

    @Test
    public void getsWithTheQueryInThePath() {
        Connection search = new Connection(new Server() {
            public String getBaseUrl() {
                return "https://www.vendor.example";
            }

            public RequestFormat getRequestFormat() {
                return RequestFormat.JSON;
            }

            public boolean isDebugServer() {
                return false;
            }

            public boolean canIgnoreCertErrors() {
                return false;
            }
        }, null);
        Result<SWTSearchResult> result = send(search,
                new SWTSearchRequest("WH-500", "en_US", "0", "10", false, false));

        assertTrue(result.onMainThread);
        assertTrue(result.response.getSearchResponse().getResults().get(0).getTitle().contains("WH-500"));
    }

    @Test
    public void sdkRequestWithAProductSetRoundTrips() {
        Result<GetSolutionsResponse> result = send(solutions, new GetSolutionsRequest(),
                new ProductSet.Builder().addProduct("WH-500", "serial", "1").build());

        assertFalse(result.response.getSolutions().isEmpty());
        assertTrue(result.response.getSolutions().get(0).getUrl().startsWith("https://"));
        JsonObject body = JsonParser.parseString(StandInServer.lastBody("/api/v1/getSolutions")).getAsJsonObject();
        JsonObject product = body.getAsJsonObject("productSet").getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("WH-500", product.get("modelName").getAsString());
        assertEquals("1", product.getAsJsonObject("metadata").get("serial").getAsString());
    }

    @Test
    public void serverErrorsAndRedirectsReachTheListener() {
        Result<Categories> failed = send(solutions, new CategoryRequest(),
                new CategoryRequestData.Builder().parentId("fail-500").build());
        assertTrue(failed.onMainThread);
        assertEquals(500, ((ServerException) failed.error).getStatus());

        Result<Products> moved = send(solutions, new ProductRequest(),
                new ProductRequestData.Builder().categoryId("moved-302").build());
        assertEquals("https://www.support.example/support/moved", ((ServerRedirectException) moved.error).getUrl());

        // A browse request takes the redirect as its answer.
        Result<BrowseSolutionsResponse> browse = send(solutions, new BrowseSolutionsRequest(),
                new ProductSet.Builder().addProduct("WH-500").build());
        assertNotNull(browse.response.getUrl());
        assertTrue(browse.response.getUrl().contains("model=WH-500"));
    }
}
