/*
 * Shared base for the authentication processors: subclasses supply prepareRequest, and this class
 * turns the server's JSON reply into a Response. The Response's data map holds one Resource under
 * KEY_AUTHENTICATION_RESULT. The body's "code" picks the resource: an AuthenticationResult built
 * from the nested "response" object on 200, or an ErrorMessage otherwise. Both update hooks are
 * empty.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.park.bughouse.network.resources.AuthenticationResult;
import ru.pelraro.park.bughouse.network.resources.ErrorMessage;
import ru.pelraro.park.bughouse.network.resources.Resource;
import ru.pelraro.park.bughouse.network.service.Request;
import ru.pelraro.park.bughouse.network.service.Response;

public abstract class SignInProcessor extends Processor {
    public static final String KEY_AUTHENTICATION_RESULT = "KEY_AUTHENTICATION_RESULT";

    protected SignInProcessor(Context context,
                              OnProcessorResultListener onProcessorResultListener) {
        super(context, onProcessorResultListener);
    }

    @Override
    protected void updateDataBeforeExecutingRequest(Request request) {
        return;
    }

    @Override
    protected void updateDataAfterExecutingRequest(Response response) {
        return;
    }

    @Override
    protected Response parseResponseJSONObject(JSONObject jsonObject) {
        Resource resource;
        // optInt returns 0 for a missing or non-numeric code, which falls through to the default
        // branch.
        int code = jsonObject.optInt("code");
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                // Reads the nested "response" object; inside it each field is read with optString,
                // so absent fields become empty strings.
                resource = AuthenticationResult.fromJSONObject(
                        jsonObject.optJSONObject("response"));
                break;
            // Code 1 is not an HTTP status; it gets a fixed message instead of the server's text.
            case 1:
                resource = new ErrorMessage("Cannot send auth message");
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                String unauthorizedMessage = jsonObject.optString("message");
                resource = new ErrorMessage(unauthorizedMessage);
                break;
            // Any other code, e.g. {"code":500}, yields an ErrorMessage holding the body's
            // "message", or an empty string when there is none.
            default:
                String message = jsonObject.optString("message");
                resource = new ErrorMessage(message);
        }
        Map<String, Resource> data = new HashMap<>();
        data.put(KEY_AUTHENTICATION_RESULT, resource);
        // The code is passed through unchanged, so callers can tell success (200) from the error
        // cases without checking the resource type.
        return new Response(code, data);
    }
}
