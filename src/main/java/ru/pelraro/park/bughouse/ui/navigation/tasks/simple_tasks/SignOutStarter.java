/*
 * Navigation task that hands sign-out entirely to the fragment manager's signOut(); it does
 * nothing else itself.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.ui.navigation.tasks.BaseTask;

public class SignOutStarter extends BaseTask {

    public SignOutStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        mMyFragmentManager.signOut();
    }
}
