/*
 * Sends a POST to a server and returns the response body. setupRequest must run first: it builds
 * the URL and creates the client and post object that the other methods share as fields.
 * setRequestJson or setRequestFields then sets the body, and a later call replaces the earlier
 * body. getData runs the request, and getRequestUrl reports the URL of the current post.
 */
package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.draratro.support_sdk.api.ServerException;
import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.server.Server;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Connector that talks to the server through an HttpClient and HttpPost.
 */
public class HttpClientConnector implements Connector {

	/** The http client. */
	private HttpClient client;

	/** Post execution request. */
	private HttpPost post;

	/**
	 * URL is set.
	 *
	 * @param server
	 * @param request
	 * @throws IOException
	 */
	@Override
	public void setupRequest(final Server server, final Request request)
			throws IOException, NoSuchAlgorithmException,
			KeyManagementException {
		// Plain concatenation with no separator added, so a base ending "/api" and a path "/login"
		// give ".../api/login".
		String url = server.getBaseUrl() + request.getRequestPath();
		client = getHttpClient();
		post = new HttpPost(url);
	}

	/**
	 * JSON is set.
	 *
	 * @param json JSON
	 * @throws IOException
	 */
	@Override
	public void setRequestJson(final String json) throws IOException {
		// Needs setupRequest first, since post is null until then.
		StringEntity params = new StringEntity(json);
		post.setEntity(params);
	}

	@Override
	public void setRequestFields(final Map<String, String> params)
			throws IOException {
		// Each map entry becomes one form pair; an empty map yields an empty form body.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	}

	/**
	 * Http request is performed.
	 *
	 * @return result
	 * @throws IOException
	 */
	@Override
	public InputStream getData() throws IOException {
		HttpResponse response = client.execute(post);
		// Only exactly 200 counts as success; any other code, 204 included, throws ServerException
		// carrying that code.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return response.getEntity().getContent();
		} else {
			// other than 200 is an exceptional state
			throw new ServerException(response.getStatusLine().getStatusCode(),
					"HTTP error " + response.getStatusLine().getStatusCode()
							+ ": " + response.getStatusLine().getReasonPhrase() + ".");
		}
	}

	@Override
	public URL getRequestUrl() {
		URL result = null;

		try {
			// Null before setupRequest; if the URI cannot become a URL, the error is logged and
			// null is returned.
			result = (post != null) ? new URL(post.getURI().toString()) : null;
		} catch (MalformedURLException e) {
			Logger.error("Exception getting request url: %s", e);
		}

		return result;
	}

	/**
	 * Package-private and called on each setupRequest, so every request gets a fresh client.
	 */
	HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
