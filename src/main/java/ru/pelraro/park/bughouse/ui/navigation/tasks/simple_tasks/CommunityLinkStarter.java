/*
 * Navigation task whose execute() only delegates to the fragment manager's addCommunityLink(); it
 * does no other work and keeps nothing beyond BaseTask's fields.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.ui.navigation.tasks.BaseTask;

public class CommunityLinkStarter extends BaseTask {

    public CommunityLinkStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        mMyFragmentManager.addCommunityLink();
    }
}
