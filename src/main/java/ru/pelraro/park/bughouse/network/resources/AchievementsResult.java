/*
 * Holds the list of achievements parsed from a server reply. fromJSONObject reads the top-level
 * "response" array and builds one Achievement per valid element. Each Achievement carries an id, a
 * hidden flag kept as a string, a name and a description. getAchievementsArray hands the list out
 * as an array, and Achievement is Serializable so its instances can be serialized.
 */
package ru.pelraro.park.bughouse.network.resources;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsResult implements Resource {
    private static final String LOG_TAG = AchievementsResult.class.getSimpleName();
    private final List<Achievement> mAchievements;

    public Achievement[] getAchievementsArray() {
        // The array is sized to the list so toArray fills it in place; an empty list gives a
        // zero-length array.
        return mAchievements.toArray(new Achievement[mAchievements.size()]);
    }

    public AchievementsResult(List<Achievement> achievements) {
        // The list is stored as given, not copied.
        this.mAchievements = achievements;
    }

    public static AchievementsResult fromJSONObject(JSONObject jsonObject) {

        List<Achievement> achievements = new ArrayList<>();

        JSONArray jsonAchievements;
        try {
            // A missing or non-array "response" makes the whole parse return null rather than an
            // empty result, so callers must check for null.
            jsonAchievements = jsonObject.getJSONArray("response");
        } catch (JSONException e) {
            Log.d(LOG_TAG, e.toString());
            return null;
        }
        // An element that lacks any of the four fields, or has one of the wrong type, is logged
        // and skipped; e.g. three elements with one bad yield two achievements.
        for (int i = 0; i < jsonAchievements.length(); i++) {
            try {
                Integer id = jsonAchievements.getJSONObject(i).getInt("id");
                // getString converts a JSON boolean to its text, so hidden:true becomes "true".
                String hidden = jsonAchievements.getJSONObject(i).getString("hidden");
                String name = jsonAchievements.getJSONObject(i).getString("name");
                String description  = jsonAchievements.getJSONObject(i).getString("description");

                achievements.add(new Achievement(id, hidden, name, description));
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
        return new AchievementsResult(achievements);
    }

    public static class Achievement implements Serializable {

        private Integer mId;
        private String mHidden;
        private String mName;
        private String mDescription;

        public Achievement(Integer id, String hidden, String name, String description) {
            mId = id;
            mHidden = hidden;
            mName = name;
            mDescription = description;
        }

        public Integer getmId() {
            return mId;
        }

        public String getmHidden() {
            return mHidden;
        }

        public String getmName() {
            return mName;
        }

        public String getmDescription() {
            return mDescription;
        }

    }
}
