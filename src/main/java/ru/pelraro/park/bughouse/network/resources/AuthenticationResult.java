/*
 * Carries the account data returned by a successful sign-in: session id, username, user id, score
 * and photo URI, all kept as strings.
 */
package ru.pelraro.park.bughouse.network.resources;

import org.json.JSONObject;

public class AuthenticationResult implements Resource {
    private final String mSessionId;
    private final String mUsername;
    private final String mUserId;
    private final String mScore;
    private final String mPhoto_uri;

    public AuthenticationResult(String sessionId, String username, String userId, String score, String photo_uri) {
        this.mSessionId = sessionId;
        this.mUsername = username;
        this.mUserId = userId;
        this.mScore = score;
        this.mPhoto_uri = photo_uri;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUserId() { return mUserId; }

    public String getScore() { return mScore; }

    public String getPhotoUri() { return mPhoto_uri; }

    /**
     * Every field is read with optString, so a missing key yields an empty string rather than an
     * error; the user id comes from the "id" key, and a numeric score is returned as text.
     */
    public static AuthenticationResult fromJSONObject(JSONObject jsonObject) {
        String sessionId = jsonObject.optString("session_id");
        String username = jsonObject.optString("username");
        String userId = jsonObject.optString("id");
        String score = jsonObject.optString("score");
        String photo_uri = jsonObject.optString("photo_uri");

        return new AuthenticationResult(sessionId, username, userId, score, photo_uri);
    }
}
