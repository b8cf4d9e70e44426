/*
 * Navigation task whose execute() only asks the fragment manager to add the settings screen; it
 * does no other work and keeps nothing beyond BaseTask's fields.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.ui.navigation.tasks.BaseTask;

public class SettingsScreenStarter extends BaseTask {

    public SettingsScreenStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        mMyFragmentManager.addSettingsFragment();
    }
}
