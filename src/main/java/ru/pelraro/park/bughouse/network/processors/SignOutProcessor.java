/*
 * Ends the current session on the server: prepareRequest posts the session id from
 * AccountManagerHelper to /auth/signout. parseResponseJSONObject wraps the reply's code and a
 * parsed resource in a Response. Both steps write a debug log line under the "signOut" tag. The
 * update hooks do nothing, so this class clears no local account data.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.park.bughouse.network.resources.AchievementsResult;
import ru.pelraro.park.bughouse.network.resources.Resource;
import ru.pelraro.park.bughouse.network.service.Request;
import ru.pelraro.park.bughouse.network.service.Response;
import ru.pelraro.park.bughouse.other_fragments.profile.AccountManagerHelper;

public class SignOutProcessor extends Processor {
    /**
     * Private, so code outside this class cannot look the stored resource up by this constant; the
     * Response code is what callers can use.
     */
    private static final String KEY_LOGOUT_RESULT = "KEY_LOGOUT_RESULT";

    public SignOutProcessor(Context context, OnProcessorResultListener onProcessorResultListener) {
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
        Log.d("signOut", "parseResponseJSONObject");
        int code = jsonObject.optInt("code");
        // AchievementsResult.fromJSONObject returns null when the reply lacks a "response" array,
        // so the stored value may be null.
        Resource resource = AchievementsResult.fromJSONObject(jsonObject);

        Map<String, Resource> data = new HashMap<>();
        data.put(KEY_LOGOUT_RESULT, resource);

        return new Response(code, data);
    }

    @Override
    protected Request prepareRequest() {
        Log.d("signOut", "prepareRequest");
        Map<String, String> requestParams = new HashMap<>();
        // The session id is read from AccountManagerHelper each time a request is prepared.
        requestParams.put("session_id", AccountManagerHelper.getSessionId(mContext));
        return new Request(mContext, "/auth/signout",
                Request.RequestMethod.POST, requestParams);
    }
}
