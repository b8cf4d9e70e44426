/*
 * Holds the game key given at construction, which LobbyChatFragment uses as the database path of a
 * lobby's messages.
 */
package ru.pelraro.park.bughouse.chat.lobby_chat;

import java.util.ArrayList;
import java.util.List;

public class LobbyChat {
    private List<LobbyChatItem> items = new ArrayList<>();
    private String mGameKey;

    public LobbyChat(String gameKey) {
        mGameKey = gameKey;
    }

    public String getGameKey() {
        return mGameKey;
    }


}
