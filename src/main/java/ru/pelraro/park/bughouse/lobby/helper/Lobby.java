/*
 * Holds the four seats of a bughouse lobby as seen by the local user: me, my partner, my opponent
 * and my partner's opponent. Server JSON drives it. setMyColor(JSONObject) stores my color and
 * puts the other three seats into search, which wipes their data, so seat data set before that
 * call is lost. setPlayer then fills the seat named in a message and derives its color from
 * myColor. The relation lookups map any seat to another seat by comparing names.
 */
package ru.pelraro.park.bughouse.lobby.helper;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.engine.helper.BoardConstants;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.Message;

public class Lobby {
    /**
     * Every constructor, offlineInstance and resetPlayers assign these non-null, and the methods
     * below dereference them without null checks.
     */
    @Nullable
    private Player me;
    @Nullable
    private Player myFriend;
    @Nullable
    private Player myEnemy;
    @Nullable
    private Player enemyOfMyFriend;

    private static final String LOG_TAG = "Lobby";
    /**
     * UNDEFINED means no color has been assigned yet. It stays UNDEFINED until the server message
     * reaches setMyColor.
     */
    private Integer myColor = BoardConstants.UNDEFINED;

    public Lobby(@NonNull Player me,
                 @NonNull Player myFriend,
                 @NonNull Player myEnemy,
                 @NonNull Player enemyOfMyFriend) {
        this.me = me;
        this.myFriend = myFriend;
        this.myEnemy = myEnemy;
        this.enemyOfMyFriend = enemyOfMyFriend;
    }

    /**
     * Me comes from stored preferences as active, and the other three seats start empty with blank
     * names and EMPTY_STATUS.
     */
    public Lobby(@NonNull final MySharedPreferences mySharedPreferences) {
        this.me = new Player(mySharedPreferences, Player.ACTIVE_STATUS);
        this.myFriend = new Player();
        this.myEnemy = new Player();
        this.enemyOfMyFriend = new Player();
    }

    /**
     * Puts active bots with fixed ratings into the other three seats, and leaves myColor
     * unchanged.
     */
    public void offlineInstance(@NonNull final Player me) {
        this.me = me;
        this.myFriend = new Player("Robocop[bot]", "1202");
        this.myEnemy = new Player("Terminator[bot]", "1203");
        this.enemyOfMyFriend = new Player("R2-D2[bot]", "1199");
    }

    /**
     * Keeps my profile but clears my seat's color; the myColor field is left as it was.
     */
    public void resetPlayers() {
        this.me.setColor(BoardConstants.UNDEFINED);
        this.myFriend = new Player();
        this.myEnemy = new Player();
        this.enemyOfMyFriend = new Player();
    }

    public Player getI() {
        return me;
    }

    public Player getMyFriend() {
        return myFriend;
    }

    public Player getMyEnemy() {
        return myEnemy;
    }

    public Player getEnemyOfMyFriend() {
        return enemyOfMyFriend;
    }

    //friend
    public Player getFriend(Player partner) {
        // Matching is by name only, in the order me, friend, enemy, enemy of friend, and the first
        // match wins. Several seats with the same name, such as empty seats named "", resolve to
        // the earliest one. For example, a player named like myEnemy returns enemyOfMyFriend. An
        // unknown name returns a new empty Player, never null.
        if (partner.getName().equals(me.getName())) {
            return myFriend;
        } else if (partner.getName().equals(myFriend.getName())) {
            return me;
        } else if (partner.getName().equals(myEnemy.getName())) {
            return enemyOfMyFriend;
        } else if (partner.getName().equals(enemyOfMyFriend.getName())) {
            return myEnemy;
        }
        return new Player();
    }

    //enemy
    public Player getEnemy(Player player) {
        // Same first-match name order: a player named like myFriend gives enemyOfMyFriend, and an
        // unknown name gives a new empty Player.
        if (player.getName().equals(me.getName())) {
            return myEnemy;
        } else if (player.getName().equals(myFriend.getName())) {
            return enemyOfMyFriend;
        } else if (player.getName().equals(myEnemy.getName())) {
            return me;
        } else if (player.getName().equals(enemyOfMyFriend.getName())) {
            return myFriend;
        }
        return new Player();
    }

    //enemy of my friend
    public Player getEnemyOfFriend(Player player) {
        // Same first-match name order: a player named like myEnemy gives myFriend, and an unknown
        // name gives a new empty Player.
        if (player.getName().equals(me.getName())) {
            return enemyOfMyFriend;
        } else if (player.getName().equals(myFriend.getName())) {
            return myEnemy;
        } else if (player.getName().equals(myEnemy.getName())) {
            return myFriend;
        } else if (player.getName().equals(enemyOfMyFriend.getName())) {
            return me;
        }
        return new Player();
    }

    public void setMyColor(final JSONObject message) {
        try {
            myColor = Integer.valueOf(message.getString(Message.Param.FIGURE_COLOR.toString()));
            me.setColor(myColor);
            // setSearchStatus also blanks each seat's name, rating, photo and color.
            myFriend.setSearchStatus();
            myEnemy.setSearchStatus();
            enemyOfMyFriend.setSearchStatus();
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    public Integer getMyColor() {
        return myColor;
    }

    public void setPlayer(final JSONObject message) {
        Log.d("vk_avatar", message.toString());

        String name;
        String photoUri;
        String score;
        Player player = null;

        try {
            // The PLAYER value must equal an enum constant's name. The seat's color is set before
            // NAME and SCORE are read, so if either one is missing, the JSONException leaves the
            // seat recolored but with its old name and status.
            final Message.PlayerType playerType =
                    Message.PlayerType.valueOf(message.getString(Message.Param.PLAYER.toString()));
            switch (playerType) {
                case PARTNER:
                    player = this.myFriend;
                    // Partners play opposite colors, so the partner and the opponent get the
                    // opposite of my color. For example, myColor WHITE gives them BLACK and gives
                    // the partner's opponent WHITE. While myColor is UNDEFINED, all of them stay
                    // UNDEFINED.
                    player.setColor(getOppositeColor(myColor));
                    break;

                case RIVAL:
                    player = this.myEnemy;
                    player.setColor(getOppositeColor(myColor));
                    break;

                case PARTNER_RIVAL:
                    player = enemyOfMyFriend;
                    // This is the opposite of the partner's color, which equals my own color.
                    player.setColor(myColor);
                    break;
            }

            if (player != null) {
                name = message.getString(Message.Param.NAME.toString());
                score = message.getString(Message.Param.SCORE.toString());
                // When PHOTO is absent, optString gives an empty string, and PlayerItem then loads
                // the default avatar.
                photoUri = message.optString(Message.Param.PHOTO.toString());
                player.setName(name);
                player.setPhotoUri(photoUri);
                player.setRating(score);
                player.setActiveStatus();
            }
        } catch (JSONException|NumberFormatException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * UNDEFINED stays UNDEFINED and WHITE maps to BLACK. Every other value, including BLACK, maps
     * to WHITE.
     */
    private int getOppositeColor(Integer color) {
        if (color == BoardConstants.UNDEFINED) {
            return BoardConstants.UNDEFINED;
        } else if (color == BoardConstants.WHITE) {
            return BoardConstants.BLACK;
        }
        return BoardConstants.WHITE;
    }

    /**
     * Only updates the field; unlike the JSON overload, it does not touch my seat's color or the
     * other seats.
     */
    public void setMyColor(int color) {
        myColor = color;
    }

    // another user changes his status
    public void removeUserFromLobby(Message.PlayerType playerType) {
        // Returns the named seat to search and clears its profile and color; my own seat is never
        // changed here.
        switch (playerType)
        {
            case PARTNER:
                myFriend.setSearchStatus();
                break;

            case RIVAL:
                myEnemy.setSearchStatus();
                break;

            case PARTNER_RIVAL:
                enemyOfMyFriend.setSearchStatus();
                break;
        }

    }
}
