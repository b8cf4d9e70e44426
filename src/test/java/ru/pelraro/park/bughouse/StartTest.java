package ru.pelraro.park.bughouse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The launcher entry opens the splash; with no account it asks the account manager, which opens sign-in. */
    @Test
    public void launcherWithoutAccountReachesSignIn() throws Exception {
        assertEquals(AuthRegActivity.class, StartApp.launch().getClass());
    }
}
