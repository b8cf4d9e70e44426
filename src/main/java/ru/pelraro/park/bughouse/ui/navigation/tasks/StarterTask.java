package ru.pelraro.park.bughouse.ui.navigation.tasks;

/**
 * One navigation step. Callers switch screens by calling execute() and need not know which
 * concrete task they hold.
 */
public interface StarterTask {

    /*
    /is used when switch screens/fragments
     */
    public void execute();

}
