/*
 * Robolectric tests that drive AuthRegActivity through its real views and check both sides of each
 * outcome: the accounts and cached tokens in AccountManager, and the users and sessions
 * StandInServer keeps. Each test gets a fresh server from setUp, which tearDown stops. Network
 * work a click starts is run on demand through NetworkServiceRunner.runStarted, so assertions can
 * follow it directly. Failures are checked through the snackbars, toasts and field errors a user
 * would see. The social logins are completed by handing the Facebook and VK SDKs the results their
 * own login screens would produce.
 */
package ru.pelraro.park.bughouse.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.firebase.provider.FirebaseInitProvider;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;

import ru.pelraro.park.bughouse.AuthRegActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.network.service.NetworkServiceRunner;
import ru.pelraro.park.bughouse.network.service.ServiceHelper;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import stubs.server.StandInServer;

/**
 * Signing in, signing up and the token binding as a user starts them, through AuthRegActivity,
 * BughouseNetworkService and the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRegActivityTest {
    /**
     * Must match the type BughouseAccount gives its accounts, or onlyAccount finds none.
     */
    private static final String ACCOUNT_TYPE = "ru.pelraro.park.bughouse.account";
    private static final String TOKEN_TYPE = "ru.tp.buy_it.account.FULL_ACCESS";
    private Application app;

    /**
     * Resets NetworkServiceRunner so nothing carries over between tests, then starts the server on
     * the default port the app reaches.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The system starts the manifest's init provider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pelraro.park.bughouse.firebaseinitprovider");
        NetworkServiceRunner.reset();
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    private AuthRegActivity authScreen() {
        return Robolectric.buildActivity(AuthRegActivity.class).setup().get();
    }

    private static void fillAndClick(Activity activity, int button, String... fields) {
        // Two values mean the sign-in form (username, password). Otherwise three are taken as the
        // sign-up username, e-mail and password, in that order.
        int[] ids = fields.length == 2 ? new int[]{R.id.sign_in_username, R.id.sign_in_password}
                : new int[]{R.id.sign_up_username, R.id.sign_up_email, R.id.sign_up_password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(fields[i]);
        }
        activity.findViewById(button).performClick();
        // Runs the work the click started, so the server has answered before the caller asserts.
        NetworkServiceRunner.runStarted();
    }

    /** True when a snackbar on the screen shows this text. */
    private static boolean snackbarShows(View view, String text) {
        // Walks the view tree depth first from the given view and stops at the first snackbar_text
        // view whose text equals the string exactly.
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbarShows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void assertSnackbar(Activity activity, int text) {
        // Idles the main looper first, so the snackbar posted for the reply is in the window
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getString(text),
                snackbarShows(activity.getWindow().getDecorView(), activity.getString(text)));
    }

    private Account onlyAccount() {
        Account[] accounts = AccountManager.get(app).getAccountsByType(ACCOUNT_TYPE);
        // Fails when no account or more than one was added, so each test proves exactly one
        // sign-in succeeded.
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    private String session(Account account) {
        return AccountManager.get(app).peekAuthToken(account, TOKEN_TYPE);
    }

    @Test
    public void signInAddsTheAccountWithItsSessionOrShowsWhyNot() throws Exception {
        // The sign-in screen as the account manager opens it: from the authenticator, for its response.
        final Bundle[] answer = new Bundle[1];
        // The bundle's KEY_INTENT opens AuthRegActivity with this response inside. The response
        // writes its result into answer, a one-element array because the anonymous class can only
        // capture final locals.
        Intent intent = new BughouseAuthenticator(app).addAccount(new AccountAuthenticatorResponse(
                new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                        answer[0] = value;
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                }), ACCOUNT_TYPE, TOKEN_TYPE, null, null).getParcelable(AccountManager.KEY_INTENT);
        AuthRegActivity activity = Robolectric.buildActivity(AuthRegActivity.class, intent).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SignInFragment.FRAGMENT_TAG));
        // With no server listening the request cannot connect, so the app shows the internal
        // client error.
        StandInServer.stop();
        fillAndClick(activity, R.id.button_sign_in, "alice", "alice123");
        assertSnackbar(activity, R.string.internal_auth_client_error_text);

        StandInServer.start(StandInServer.DEFAULT_PORT);
        // A known user with the wrong password gets the wrong e-mail-or-password snackbar instead
        // of an account.
        fillAndClick(activity, R.id.button_sign_in, "alice", "wrong");
        assertSnackbar(activity, R.string.wrong_email_or_password_text);

        fillAndClick(activity, R.id.button_sign_in, "alice", "alice123");
        Account account = onlyAccount();
        assertEquals("alice", account.name);
        // The cached token must be a live server session that belongs to alice, not just any
        // non-empty string.
        assertEquals("alice", StandInServer.users().bySession(session(account)).username);
        assertEquals("1", new MySharedPreferences(app).getUserId());
        assertTrue(activity.isFinishing());
        // Finishing passed the account name back through the caller's response, which filled
        // answer.
        assertEquals("alice", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        // With a session cached, the authenticator answers with it directly instead of asking for
        // sign-in again. A null response is accepted because that path never uses it.
        assertEquals(session(account), new BughouseAuthenticator(app)
                .getAuthToken(null, account, TOKEN_TYPE, null).getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void signUpCreatesAndSignsInTheUserOrShowsTheServersError() {
        ActivityController<AuthRegActivity> controller = Robolectric.buildActivity(AuthRegActivity.class).setup();
        // Opens the sign-up form on top of sign-in; the idle lets the fragment transaction run.
        controller.get().findViewById(R.id.sign_up_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the device keeps the sign-up form, over the sign-in form.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AuthRegActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.sign_up_email));
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        // All three fields empty are refused with the required-fields snackbar, and no account is
        // made.
        fillAndClick(activity, R.id.button_sign_up, "", "", "");
        assertSnackbar(activity, R.string.required_fields_is_null);

        // This e-mail already belongs to alice, so the error lands on the e-mail field rather than
        // in a snackbar.
        fillAndClick(activity, R.id.button_sign_up, "erin", "alice@example.com", "erin123");
        assertEquals(activity.getString(R.string.email_exist_text),
                ((EditText) activity.findViewById(R.id.sign_up_email)).getError().toString());

        fillAndClick(activity, R.id.button_sign_up, "erin", "erin@example.com", "erin123");
        assertEquals("erin", onlyAccount().name);
        assertEquals("erin", StandInServer.users().find("erin@example.com").username);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookLoginSignsInThroughTheServer() throws Exception {
        AuthRegActivity activity = authScreen();
        activity.findViewById(R.id.button_sign_in_with_fb).performClick();
        // The click must start FacebookActivity for a result; its intent carries the SDK's login
        // request used below.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // What FacebookActivity hands back after a successful login: the SDK's token result.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")
                .getParcelable("request");
        AccessToken token = new AccessToken("fb-token", "0", "fb-user",
                Collections.singleton("public_profile"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is reached by reflection, with the request's own
        // class as the parameter type.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Delivers the result as onActivityResult would see it, so the SDK's callback passes the
        // token on and the app sends it to the server.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        NetworkServiceRunner.runStarted();

        // The account name must be the username the server made for the "fb" and "fb-token" pair,
        // which shows the token went through the server.
        assertEquals(StandInServer.users().socialUser("fb", "fb-token").username, onlyAccount().name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vkLoginSignsInThroughTheServer() throws Exception {
        AuthRegActivity activity = authScreen();
        activity.findViewById(R.id.button_sign_in_with_vk).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());

        // What VK's login screen does on success: the SDK keeps the new token as the current one.
        Method replaceToken = VKAccessToken.class.getDeclaredMethod("replaceToken", Context.class,
                VKAccessToken.class);
        replaceToken.setAccessible(true);
        // The URL-style string parses into a token whose access token is vk-token. Installing it
        // as the current token lets the app read it once the result arrives.
        replaceToken.invoke(null, app, VKAccessToken.tokenFromUrlString("access_token=vk-token&user_id=7"));
        // The result intent itself carries nothing; the token was placed in the SDK just above.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        NetworkServiceRunner.runStarted();

        assertEquals(StandInServer.users().socialUser("vk", "vk-token").username, onlyAccount().name);
    }

    @Test
    public void theFcmTokenIsBoundToTheSession() throws Exception {
        AuthRegActivity activity = authScreen();
        fillAndClick(activity, R.id.button_sign_in, "bob", "bob123");
        String session = session(onlyAccount());

        // The binding is sent with the session saved at sign-in, so the server stores the push id
        // on that session's user.
        ServiceHelper.get(app).sendFcmToken("push-1");
        NetworkServiceRunner.runStarted();
        assertEquals("push-1", StandInServer.users().bySession(session).pushId);

        // A session the server has closed: the binding is refused, and said so.
        StandInServer.users().closeSession(session);
        ServiceHelper.get(app).sendFcmToken("push-3");
        NetworkServiceRunner.runStarted();
        assertEquals("FCM token isn't send to server!", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check cannot pass on this toast.
        ShadowToast.reset();

        // With the server down the call cannot connect and shows the same toast.
        StandInServer.stop();
        ServiceHelper.get(app).sendFcmToken("push-2");
        NetworkServiceRunner.runStarted();
        assertEquals("FCM token isn't send to server!", ShadowToast.getTextOfLatestToast());
    }
}
