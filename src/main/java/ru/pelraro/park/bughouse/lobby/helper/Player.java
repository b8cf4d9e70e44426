/*
 * Holds one lobby seat: a display name, a rating kept as text, a photo URI, a board color and a
 * status (active, empty or searching). The constructors cover an empty seat, an offline bot, a
 * filled remote player and the local user read from preferences. setSearchStatus changes several
 * fields at once, blanking the profile and color along with the status. setActiveStatus changes
 * only the status, so callers set the name, rating and photo themselves.
 */
package ru.pelraro.park.bughouse.lobby.helper;

import androidx.annotation.NonNull;

import ru.pelraro.park.bughouse.engine.helper.BoardConstants;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;

/**
 * A seat's state. status is one of the three constants below, and color is UNDEFINED (none), WHITE
 * or BLACK.
 */
public class Player {
    public static final int ACTIVE_STATUS = 0;
    public static final int EMPTY_STATUS = 1;
    public static final int SEARCH_STATUS = 2;

    public final String Default_Name = "";
    public final String Default_Score = "";
    public final String EMPTY_PHOTO_URI = "";

    private String name;
    private String rating;
    private String photoUri;
    private int color;
    private int status;

    //default user
    public Player() {
        // An empty seat has no color and EMPTY_STATUS, which PlayerItem shows by hiding the seat's
        // views.
        this.name = Default_Name;
        this.rating = Default_Score;
        this.photoUri = EMPTY_PHOTO_URI;
        this.color = BoardConstants.UNDEFINED;
        this.status = EMPTY_STATUS;
    }

    //offline bots
    public Player(final String name, final String rating) {
        this.name = name;
        this.rating = rating;
        this.photoUri = EMPTY_PHOTO_URI;
        this.color = BoardConstants.UNDEFINED;
        this.status = ACTIVE_STATUS;
    }

    //partner, rival
    public Player(final String name, final String rating, final String photoUri, final int color) {
        this.name = name;
        this.rating = rating;
        this.photoUri = photoUri;
        this.color = color;
        this.status = ACTIVE_STATUS;
    }

    //me
    public Player(@NonNull final MySharedPreferences sharedPreferences, final int status) {
        // The caller chooses the status. The color stays UNDEFINED until the server assigns one.
        this.name = sharedPreferences.getUsername();
        this.rating = sharedPreferences.getScore();
        this.photoUri = sharedPreferences.getPhotoURI();
        this.color = BoardConstants.UNDEFINED;
        this.status = status;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRating(final String rating) {
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getStatus() {
        return status;
    }

    public void setActiveStatus() {
        this.status = ACTIVE_STATUS;
    }

    /**
     * After this, getName returns an empty string, so Lobby's name-based lookups match every
     * searching seat the same way and return the first seat in their order.
     */
    public void setSearchStatus() {
        this.status = SEARCH_STATUS;
        this.name = "";
        this.rating = "";
        this.photoUri = "";
        this.color = BoardConstants.UNDEFINED;
    }

}
