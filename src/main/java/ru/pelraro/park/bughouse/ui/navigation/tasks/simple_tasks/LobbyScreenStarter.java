/*
 * Opens the lobby screen after initializing a lobby in GameContainer. The lobby is set up first,
 * so it is in place before startLobbyFragment() runs.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.ui.navigation.tasks.BaseTask;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class LobbyScreenStarter extends BaseTask {

    public LobbyScreenStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        //initializing new lobby
        //old lobby clears in GameContainer method initLobby()
        GameContainer.initLobby(mContext);
        mMyFragmentManager.startLobbyFragment();
    }

}
