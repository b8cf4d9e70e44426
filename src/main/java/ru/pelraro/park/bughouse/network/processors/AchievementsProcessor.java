/*
 * Fetches the current user's achievements. prepareRequest builds a GET to /achievements carrying
 * the user id read from shared preferences. parseResponseJSONObject puts the parsed achievement
 * list into a Response under KEY_ACHIEVEMENTS_RESULT, together with the body's "code". The two
 * update hooks do nothing here.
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

public class AchievementsProcessor extends Processor {
    /**
     * Key under which the parsed result sits in the Response data map; callers read it back with
     * this same constant.
     */
    public static final String KEY_ACHIEVEMENTS_RESULT = "KEY_ACHIEVEMENTS_RESULT";
    private final Context mContext;

    public AchievementsProcessor(Context context,
                              OnProcessorResultListener onProcessorResultListener) {
        super(context, onProcessorResultListener);
        mContext = context;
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
        // optInt yields 0 when "code" is absent or not a number, so such a body gives a Response
        // with code 0.
        int code = jsonObject.optInt("code");
        // May be null when the body has no "response" array; the null is still put into the map.
        Resource resource = AchievementsResult.fromJSONObject(jsonObject);

        Map<String, Resource> data = new HashMap<>();
        data.put(KEY_ACHIEVEMENTS_RESULT, resource);

        return new Response(code, data);
    }

    @Override
    protected Request prepareRequest() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_id", loadUserId(mContext));
        return new Request(mContext, "/achievements",
                Request.RequestMethod.GET, requestParams);
    }
    /**
     * A new MySharedPreferences is created and loaded on each call, so the id is whatever is
     * stored when the request is prepared.
     */
    private String loadUserId(Context context) {
        MySharedPreferences sharedPreferences = new MySharedPreferences(context);
        sharedPreferences.loadData();
        return sharedPreferences.getUserId();
    }
}
