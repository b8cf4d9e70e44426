/*
 * Keeps the signed-in user's profile (session id, name, id, score, photo URI) and an online-user
 * count both in memory and in the private SharedPreferences file that MyStorage opens. The
 * constructor loads every cached field from storage, the setters update both the cache and
 * storage, and the getters return the cache. Greeting-dialog settings are not cached and go
 * straight to storage. The inner MyStorage is non-static because its setScore also writes the
 * outer mScore.
 */
package ru.pelraro.park.bughouse.utils.sharedPreferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.pelraro.park.bughouse.other_fragments.profile.AccountManagerHelper;

public class MySharedPreferences {
    private MyStorage myStorage;
    private String mSessionId;
    private String mUsername;
    private String mUserId;
    private String mScore;
    private String mPhotoURI;
    /**
     * Cached count of online users, loaded from storage; it is 0 if never saved.
     */
    private int mUsersOnline;


    private static final int MAX_SCORE = 3000;
    /**
     * The bounds are exclusive: 300 and 3000 are rejected, while 301 and 2999 are accepted.
     */
    private static final int MIN_SCORE = 300;

    private boolean checkScoreRange(int score) {
        return score > MIN_SCORE && score < MAX_SCORE;
    }

    public MySharedPreferences(Context context) {
        myStorage = new MyStorage(context);
        loadData();
    }

    public boolean setScore(String score) {
        if(score != null) {
            // The string is parsed as a decimal int, so a non-numeric score throws
            // NumberFormatException to the caller instead of returning false.
            if(checkScoreRange(Integer.parseInt(score))) {
                mScore = score;
                // Any value that passes this range check also passes the wider 0..5000 check in
                // MyStorage, so mScore is set a second time there with the same value.
                myStorage.setScore(score);
                return true;
            } else
                Log.e(getClass().toString(), "Invalid score");
        }
        return false;
    }

    public void setData(String sessionId, String username, String userId, String score, String photoURI) {
        // Unlike setScore, this applies no range check; all five values are stored and cached as
        // given.
        myStorage.saveProfile(sessionId, username, userId, score, photoURI);
        mSessionId = sessionId;
        mUsername = username;
        mUserId = userId;
        mScore = score;
        mPhotoURI = photoURI;
    }

    public void loadData() {
        mSessionId = myStorage.getSessionId();
        mUsername = myStorage.getUsername();
        mUserId = myStorage.getUserId();
        mScore = myStorage.getScore();
        mPhotoURI = myStorage.getPhotoUri();
        mUsersOnline = myStorage.getUsersOnline();
    }

    public String getAccountName(Context context) {

        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("ru.pelraro.park.bughouse.account");
        // At least one account of this type must exist; with none, indexing the empty array
        // throws. With several, the first one returned is used.
        return accounts[0].name;
    }

    /**
     * This static variant reads the session id through AccountManagerHelper. The instance
     * getSessionId returns the value cached from preferences instead.
     */
    public static String getSessionId(Context context) {
        return AccountManagerHelper.getSessionId(context);
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getScore() {
        return mScore;
    }

    public String getPhotoURI() {
        return mPhotoURI;
    }

    public int getUsersOnline() {
        return mUsersOnline;
    }

    /**
     * Writes the cached profile back to storage in a single apply.
     */
    public void saveProfile() {
        myStorage.saveProfile(mSessionId, mUsername, mUserId, mScore, mPhotoURI);
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setUsersOnline(int usersOnline) {
        // The cache is set before the write, so getUsersOnline reflects the new value at once.
        mUsersOnline = usersOnline;
        myStorage.saveUsersOnline(usersOnline);
    }

    public void decreaseOnlinePlayersCount() {
        // Reads the stored count rather than the cache, then saves it back one lower: a stored 5
        // gives 4. There is no floor, so a stored 0 becomes -1.
        mUsersOnline = myStorage.getUsersOnline() - 1;
        myStorage.saveUsersOnline(mUsersOnline);
    }
    public void setIsNeedShowGreetingDialogFlag(boolean isNeedShowGreetingDialogFlag) {myStorage.setIsNeedShowGreetingDialogFlag(isNeedShowGreetingDialogFlag);}
    public void setWhenNeedShowGreetingDialogAttemptsCount(int whenNeedShowGreetingDialogAttemptsCount) {myStorage.setWhenNeedShowGreetingDialogAttemptsCount(whenNeedShowGreetingDialogAttemptsCount);}
    public void setCurrentShowGreetingDialogAttemptsCount(int currentShowGreetingDialogAttemptsCount) {myStorage.setCurrentShowGreetingDialogAttemptsCount(currentShowGreetingDialogAttemptsCount);}
    public boolean getIsNeedShowGreetingDialogFlag() {return myStorage.getIsNeedShowGreetingDialogFlag();}
    public int getWhenNeedShowGreetingDialogAttemptsCount() {return myStorage.getWhenNeedShowGreetingDialogAttemptsCount();}
    public int getCurrentShowGreetingDialogAttemptsCount() {return myStorage.getCurrentShowGreetingDialogAttemptsCount();}

    /**
     * Thin wrapper over one SharedPreferences file. Each write uses its own editor and apply(),
     * which updates memory at once and writes to disk in the background.
     */
    public class MyStorage {
        SharedPreferences sPref;
        final String TEAMCHESS_SHARED_PREFERENCES = "PROFILE";
        final String SESSION_ID = "SESSION_ID";
        final String USERNAME = "USERNAME";
        final String USER_ID = "USER_ID";
        final String SCORE = "SCORE";
        final String PHOTO_URI = "PHOTO_URI";
        final String USERS_ONLINE = "USERS_ONLINE";

        private static final String IS_NEED_SHOW_GREETING_DIALOG_FLAG = "IS_NEED_SHOW_GREETING_DIALOG_FLAG";
        private static final String ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT = "ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT";
        private static final String CURRENT_ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT = "CURRENT_ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT";

        /**
         * Returned for any string key that was never saved.
         */
        String defaultValue = "";


        public MyStorage(Context context) {
            sPref = context.getSharedPreferences(TEAMCHESS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        }

        public void saveProfile(String sessionId, String username, String id, String score, String photoURI) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(SESSION_ID, sessionId);
            ed.putString(USERNAME, username);
            ed.putString(USER_ID, id);
            ed.putString(SCORE, score);
            ed.putString(PHOTO_URI, photoURI);
            ed.apply();
        }

        public String getSessionId() {
            return sPref.getString(SESSION_ID, defaultValue);
        }

        public String getUsername() {
            return sPref.getString(USERNAME, defaultValue);
        }

        public String getUserId() {
            return sPref.getString(USER_ID, defaultValue);
        }

        public String getScore() {
            return sPref.getString(SCORE, defaultValue);
        }

        public String getPhotoUri() {
            return sPref.getString(PHOTO_URI, defaultValue);
        }

        public void setScore(String score) {
            SharedPreferences.Editor ed = sPref.edit();
            // The score is parsed twice and checked against 0..5000 (exclusive) only to update the
            // outer cache; the stored value is written whatever the check gives.
            if(Integer.parseInt(score) > 0 && Integer.parseInt(score) < 5000)
                mScore = score;
            ed.putString(SCORE, score);
            ed.apply();
        }

        public void saveUsersOnline(int usersOnline) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(USERS_ONLINE, usersOnline);
            ed.apply();
        }

        public int getUsersOnline() {
            return sPref.getInt(USERS_ONLINE, 0);
        }

        public boolean getIsNeedShowGreetingDialogFlag() {
            // With no value saved, the greeting flag reads true and both attempt counts read 0.
            return sPref.getBoolean(IS_NEED_SHOW_GREETING_DIALOG_FLAG, true);
        }

        public int getWhenNeedShowGreetingDialogAttemptsCount() {
            return sPref.getInt(ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT, 0);
        }

        public int getCurrentShowGreetingDialogAttemptsCount() {
            return sPref.getInt(CURRENT_ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT, 0);
        }

        public void setIsNeedShowGreetingDialogFlag(boolean isNeedShowGreetingDialogFlag) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putBoolean(IS_NEED_SHOW_GREETING_DIALOG_FLAG, isNeedShowGreetingDialogFlag);
            ed.apply();
        }

        public void setWhenNeedShowGreetingDialogAttemptsCount(int whenNeedShowGreetingDialogAttemptsCount) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT, whenNeedShowGreetingDialogAttemptsCount);
            ed.apply();
        }

        public void setCurrentShowGreetingDialogAttemptsCount(int currentShowGreetingDialogAttemptsCount) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(CURRENT_ATTEMPTS_TO_SHOW_GREETING_DIALOG_COUNT, currentShowGreetingDialogAttemptsCount);
            ed.apply();
        }
    }
}
