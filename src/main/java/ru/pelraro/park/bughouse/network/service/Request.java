package ru.pelraro.park.bughouse.network.service;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import ru.pelraro.park.bughouse.R;

/**
 * One call to the game's server: the path under url_root, the method and the parameters. GET sends
 * them in the query string, POST as a form body. A null value is sent empty.
 */
public class Request {
    public enum RequestMethod {
        GET,
        POST
    }

    private final String mUrl;
    private final RequestMethod mMethod;
    private final String mParams;

    public Request(Context context, String path, RequestMethod method, Map<String, String> params) {
        mUrl = context.getString(R.string.url_root) + path;
        mMethod = method;

        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(),
                    param.getValue() == null ? "" : param.getValue());
        }
        mParams = builder.build().getEncodedQuery();
    }

    public String getUrl() {
        if (mMethod == RequestMethod.GET && mParams != null) {
            return mUrl + "?" + mParams;
        }
        return mUrl;
    }

    public RequestMethod getMethod() {
        return mMethod;
    }

    /**
     * The form body of a POST, "" when there are no parameters.
     */
    public String getBody() {
        return mParams == null ? "" : mParams;
    }
}
