/*
 * The four abstract hooks are called in a fixed order: prepareRequest,
 * updateDataBeforeExecutingRequest, then, after execute returns, parseResponseJSONObject and
 * updateDataAfterExecutingRequest. The after-hook is skipped whenever the HTTP call or the JSON
 * parse throws. A subclass can therefore rely on it seeing only a reply that was fetched and
 * parsed.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.network.resources.Resource;
import ru.pelraro.park.bughouse.network.service.Request;
import ru.pelraro.park.bughouse.network.service.Response;

/**
 * Runs one request on the calling (service worker) thread: prepares it, runs the hooks, makes the
 * HTTP call and parses the JSON body. The listener always gets a Response; when the call fails it
 * has status 0 and no data.
 */
public abstract class Processor {
    private static final String LOG_TAG = Processor.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout. When either expires, the IOException that
     * follows ends the call with status 0.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public interface OnProcessorResultListener {
        void send(Response response);
    }

    protected Context mContext;
    private final OnProcessorResultListener mOnProcessorResultListener;

    protected Processor(Context context, OnProcessorResultListener onProcessorResultListener) {
        mContext = context;
        mOnProcessorResultListener = onProcessorResultListener;
    }

    public void process() {
        Request request = prepareRequest();
        updateDataBeforeExecutingRequest(request);

        Response response;
        try {
            // The body must be a JSON object; an array or plain text makes the JSONObject
            // constructor throw JSONException.
            response = parseResponseJSONObject(new JSONObject(execute(request)));
            updateDataAfterExecutingRequest(response);
        } catch (IOException | JSONException e) {
            Log.w(LOG_TAG, "request failed: " + e);
            // An empty map rather than null, so listeners can call getData on a failed reply.
            response = new Response(0, new HashMap<String, Resource>());
        }
        mOnProcessorResultListener.send(response);
    }

    private String execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getMethod().name());
            // Only POST writes a body; a GET already has its parameters in the URL from
            // Request.getUrl.
            if (request.getMethod() == Request.RequestMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }
            // For an HTTP error status (400 and above) getInputStream throws IOException, so such
            // replies are never parsed and end as status 0.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1, so a body of any length
            // is collected.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including when writing or reading throws.
            connection.disconnect();
        }
    }

    protected abstract Request prepareRequest();

    protected abstract void updateDataBeforeExecutingRequest(Request request);

    protected abstract void updateDataAfterExecutingRequest(Response response);

    protected abstract Response parseResponseJSONObject(JSONObject jsonObject);
}
