/*
 * Template for starting a game: execute() runs six steps in a fixed order (lobby data, engine
 * setup, engine start, start sound, timers, board screen), and subclasses fill in each one.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.ui.navigation.tasks.BaseTask;

public abstract class BaseGameStarterTask extends BaseTask {

    public BaseGameStarterTask(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        prepareLobbyData();
        prepareEngine();
        startEngine();
        playStartSound();
        startTimers();
        showBoardScreenFragment();
    }

    /**
     * No-op by default, so a subclass that plays no start sound need not override it.
     */
    protected void playStartSound(){}

    protected abstract void prepareLobbyData();

    protected abstract void prepareEngine();

    protected abstract void startEngine();

    protected abstract void startTimers();

    protected abstract void showBoardScreenFragment();

}
