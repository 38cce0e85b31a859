/*
 * Turns the server's response stream into the requested type. logResponse reads the whole body as
 * UTF-8 text, inserts an sdkVer field, logs the text and returns a new in-memory stream. process
 * then parses that stream with Gson into the request's response class.
 */
package jp.co.draratro.support_sdk.connection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import jp.co.draratro.support_sdk.SupportSDK;
import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;

import com.google.gson.internal.Primitives;

public class RequestProcessor<T> {


    public InputStream logResponse(InputStream stream) throws IOException {
        final StringBuilder builder = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        // readLine strips line endings and the loop rejoins lines with '\n', so "\r\n" becomes
        // "\n" and a trailing newline is dropped.
        String line = in.readLine();
        boolean first = true;
        while (line != null) {
            if (first) {
                first = false;
            } else {
                builder.append('\n');
            }
            builder.append(line);
            line = in.readLine();
        }
        int i = builder.indexOf("{");
        // Adds an sdkVer field after the first '{', so {"a":1} becomes {"sdkVer":"2.16.3","a":1}
        // and {} becomes {"sdkVer":"2.16.3"}. With no '{', i is -1 and the text goes first.
        boolean empty = builder.substring(i + 1).trim().startsWith("}");
        builder.insert(i + 1, "\"sdkVer\":\"" + SupportSDK.getVersion() + "\"" + (empty ? "" : ","));
        String response = builder.toString();
        Logger.debug("Server Response: " + response);
        // The stream passed in has been read to its end at this point, so callers must read from
        // the returned stream instead.
        stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
        return stream;
    }


    public T process(Request<T> request, InputStream inputStream) throws IOException {
        // Sending a request that has a "Void" return type will have "null" as the return value.
        // Doing it to prevent exception on return.
        if(request.getResponseClass() == Void.class){
            return null;
        }
        InputStream responseStream = null;
        try {
            responseStream = logResponse(inputStream);

            Gson gson = new Gson();
            Reader isr = new InputStreamReader(responseStream, "UTF-8");
            // Gson receives only the raw response class, so any generic type arguments of the
            // response type are not available to it.
            TypeToken<T> responseType = TypeToken.get(request.getResponseClass());
            T response = gson.fromJson(isr, responseType);
            // Primitives.wrap maps a primitive class such as int.class to Integer, so that cast
            // accepts the boxed value Gson returns; other classes pass through unchanged.
            return Primitives.wrap(request.getResponseClass()).cast(response);
        } finally {
            // Only the in-memory copy is closed here; the stream the caller passed in is left for
            // the caller to close.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }
}
