/*
 * Navigation task whose execute() only asks the shared fragment manager to add the chat screen; it
 * keeps no state beyond BaseTask's fields.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.ui.navigation.tasks.BaseTask;

public class ChatStarter extends BaseTask {

    public ChatStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        mMyFragmentManager.addChatFragment();
    }
}
