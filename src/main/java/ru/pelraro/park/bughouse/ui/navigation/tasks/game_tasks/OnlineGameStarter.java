/*
 * Online game starter whose setup steps are all empty, so the inherited execute() only opens the
 * online board pager; subclasses override the steps they need.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;

public class OnlineGameStarter extends BaseGameStarterTask {

    public OnlineGameStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    protected void prepareLobbyData(){}

    @Override
    protected void prepareEngine(){}

    @Override
    protected void startEngine(){}

    @Override
    protected void startTimers(){}

    @Override
    public void showBoardScreenFragment(){
        mMyFragmentManager.addPagerBoardOnlineFragment();
    }
}
