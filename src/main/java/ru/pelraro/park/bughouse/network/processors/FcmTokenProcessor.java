/*
 * Binds a push-notification token to the current session on the server. prepareRequest posts the
 * stored session id as "token" and the given token as "push_id" to /bind_push.
 * parseResponseJSONObject returns the body's code, with a parsed resource stored under
 * KEY_FCM_TOKEN_RESULT. The update hooks are empty, so the processor changes no local state.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.park.bughouse.network.resources.AchievementsResult;
import ru.pelraro.park.bughouse.network.resources.Resource;
import ru.pelraro.park.bughouse.network.service.Request;
import ru.pelraro.park.bughouse.network.service.Response;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;

public class FcmTokenProcessor extends Processor {
    private final String mFcmToken;
    public static final String KEY_FCM_TOKEN_RESULT = "KEY_FCM_TOKEN_RESULT";

    public FcmTokenProcessor(Context context, OnProcessorResultListener onProcessorResultListener,
                             String fcmToken) {
        super(context, onProcessorResultListener);
        mFcmToken = fcmToken;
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
        // Parsed with AchievementsResult.fromJSONObject, which returns null unless the body holds
        // a "response" array, so the map entry may be null.
        Resource resource = AchievementsResult.fromJSONObject(jsonObject);
        Map<String, Resource> data = new HashMap<>();
        data.put(KEY_FCM_TOKEN_RESULT, resource);
        // The server's code in the body, so a refused binding reads as one.
        return new Response(jsonObject.optInt("code"), data);
    }

    @Override
    protected Request prepareRequest() {
        Map<String, String> requestParams = new HashMap<>();
        // The session id must already be saved in preferences, so this request only carries a real
        // session after sign-in has stored one.
        MySharedPreferences preferences = new MySharedPreferences(mContext);
        preferences.loadData();
        requestParams.put("token", preferences.getSessionId());
        requestParams.put("push_id", mFcmToken);
        return new Request(mContext, "/bind_push",
                Request.RequestMethod.POST, requestParams);
    }
}
