/*
 * Abstract base for navigation tasks that holds the context and fragment manager given at
 * construction, so each subclass's execute() can switch screens through them.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks;

import android.content.Context;

import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;

public abstract class BaseTask implements StarterTask{

    protected final Context mContext;

    protected final MyFragmentManager mMyFragmentManager;

    @Override
    public abstract void execute();

    public BaseTask(Context context, MyFragmentManager myFragmentManager){
        mContext = context;
        mMyFragmentManager = myFragmentManager;
    }

}
