/*
 * Runs the app's network requests on an IntentService worker thread. Each static start method
 * packs an action, the caller's ResultReceiver, a request id and the action's own extras into an
 * explicit Intent and starts the service. onHandleIntent reads the receiver and action back and
 * hands off to a handler that builds the matching Processor with a result listener and calls
 * process(). The listener replies through the ResultReceiver with the status and a Bundle keyed by
 * the public constants below, always including the original intent. Private keys are used only
 * between the start methods and handlers here.
 */
package ru.pelraro.park.bughouse.network.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import ru.pelraro.park.bughouse.auth.oauth.socials.OAuthProviderFactory;
import ru.pelraro.park.bughouse.network.processors.AchievementsProcessor;
import ru.pelraro.park.bughouse.network.processors.BaseSignInProcessor;
import ru.pelraro.park.bughouse.network.processors.BaseSignUpProcessor;
import ru.pelraro.park.bughouse.network.processors.FcmTokenProcessor;
import ru.pelraro.park.bughouse.network.processors.Processor;
import ru.pelraro.park.bughouse.network.processors.SignOutProcessor;
import ru.pelraro.park.bughouse.network.processors.SocialSignInProcessor;
import ru.pelraro.park.bughouse.network.result_receivers.AchievementsProcessorResultListener;
import ru.pelraro.park.bughouse.network.result_receivers.AuthenticationProcessorResultListener;
import ru.pelraro.park.bughouse.network.result_receivers.FcmTokenProcessorResultListener;
import ru.pelraro.park.bughouse.network.result_receivers.LogOutProcessorResultListener;

/**
 * IntentService handles queued intents one at a time on one worker thread, so requests here run in
 * order and may block without stalling the UI.
 */
public class BughouseNetworkService extends IntentService {

    //******************************************************************************************

    /** TAG for the Log class.  */
    private static final String LOG_TAG = BughouseNetworkService.class.getSimpleName();

    //******************************************************************************************

    /** Service action to describe the need to sign in.  */
    public static final String ACTION_SIGN_IN = "ru.pelraro.park.bughouse.network.service.action.ACTION_SIGN_IN";

    /** Service extra to describe the username that was input by user.  */
    public static final String EXTRA_USERNAME = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_USERNAME";

    /** Service extra to describe the password that was input by user.  */
    private static final String EXTRA_PASSWORD = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_PASSWORD";

    //******************************************************************************************

    /** Service action to describe the need to sign up.  */
    public static final String ACTION_SIGN_UP = "ru.pelraro.park.bughouse.network.service.action.ACTION_SIGN_UP";

    /** Service extra to describe the email that was input by user.  */
    private static final String EXTRA_EMAIL = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_EMAIL";

    //******************************************************************************************

    public static final String ACTION_SIGN_OUT = "ru.pelraro.park.bughouse.network.service.action.ACTION_SIGN_OUT";

    /**
     * Action for signing in with an authorization code from an OAuth provider; its reply uses the
     * same Bundle layout as password sign-in.
     */
    public static final String ACTION_SOCIAL_SIGN_IN = "ru.pelraro.park.bughouse.network.service.action.ACTION_SOCIAL_SIGN_IN";


    /**
     * Holds an OAuthProviderEnum stored as a Serializable and read back with getSerializableExtra.
     */
    private static final String EXTRA_OAUTH_PROVIDER = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_OAUTH_PROVIDER";

    /**
     * Holds the OAuth authorization code passed to SocialSignInProcessor.
     */
    private static final String EXTRA_CODE = "EXTRA_CODE";



    /**
     * Action for sending an FCM token; its reply carries only the original intent and the status.
     */
    public static final String ACTION_SEND_FCM_TOKEN = "ru.pelraro.park.bughouse.network.service.action.ACTION_SEND_FCM_TOKEN";

    private static final String EXTRA_FCM_TOKEN = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_FCM_TOKEN";

    public static final String ACTION_ACHIEVEMENTS = "ru.pelraro.park.bughouse.network.service.action.ACTION_ACHIEVEMENTS";

    /**
     * Result key under which the achievements array is stored as a Serializable.
     */
    public static final String EXTRA_ACHIEVEMENTS_LIST = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_ACHIEVEMENTS_LIST";

    /** Service extra to describe the result code of the action.  */
    public static final String EXTRA_RESULT_CODE = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_RESULT_CODE";



    /** Service extra to describe unique request id.  */
    public static final String EXTRA_REQUEST_ID = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_REQUEST_ID";

    /**
     * This key and the three after it are filled only on an HTTP_OK authentication reply, each as
     * a string copied from AuthenticationResult.
     */
    public static final String EXTRA_USER_SCORE = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_USER_SCORE";

    public static final String EXTRA_USER_ID = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_USER_ID";

    public static final String EXTRA_USER_PHOTO_URI = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_USER_PHOTO_URI";

    public static final String EXTRA_SESSION_ID = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_SESSION_ID";

    /**
     * Result key for the error text of an authentication reply whose status is neither HTTP_OK nor
     * 0.
     */
    public static final String ERROR_MESSAGE = "ru.pelraro.park.bughouse.network.service.extra.ERROR_MESSAGE";

    /** Service extra to describe the callback the caller is waiting for after the service has completed its work.  */
    private static final String EXTRA_SERVICE_CALLBACK = "EXTRA_SERVICE_CALLBACK";

    /** Extra that carry the original Intent that generate the request.  */
    public static final String EXTRA_ORIGINAL_INTENT = "ru.pelraro.park.bughouse.network.service.extra.EXTRA_ORIGINAL_INTENT";


    //******************************************************************************************

    public BughouseNetworkService() {
        // The name given to IntentService labels its worker thread.
        super("BughouseNetworkService");
    }

    //******************************************************************************************

    public static void startFcmTokenService(Context context, ResultReceiver resultReceiver, final long requestId,
                                               final String fcmToken) {
        // ResultReceiver is Parcelable, so it can travel as an extra and be read back in
        // onHandleIntent.
        final Intent intent = new Intent(context, BughouseNetworkService.class);
        intent.setAction(ACTION_SEND_FCM_TOKEN);
        intent.putExtra(EXTRA_SERVICE_CALLBACK, resultReceiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        intent.putExtra(EXTRA_FCM_TOKEN, fcmToken);
        // startService only queues the intent; this returns before any work, and the result
        // arrives later through the receiver.
        context.startService(intent);
    }

    public static void startSocialSignInService(Context context, ResultReceiver resultReceiver, final long requestId,
                                               final String authCode, OAuthProviderFactory.OAuthProviderEnum oauthProvider) {
        final Intent intent = new Intent(context, BughouseNetworkService.class);
        intent.setAction(ACTION_SOCIAL_SIGN_IN);
        intent.putExtra(EXTRA_SERVICE_CALLBACK, resultReceiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        intent.putExtra(EXTRA_CODE, authCode);
        // The enum goes in through the Serializable overload of putExtra, matching the cast in
        // handleActionSocialSignIn.
        intent.putExtra(EXTRA_OAUTH_PROVIDER, oauthProvider);
        context.startService(intent);
    }


    public static void startSignInService(Context context, ResultReceiver resultReceiver, final long requestId,
                                          final String username, final String password) {
        final Intent intent = new Intent(context, BughouseNetworkService.class);
        intent.setAction(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_SERVICE_CALLBACK, resultReceiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        // EXTRA_USERNAME is public because the same key also names the username in the sign-in
        // reply Bundle.
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    /**
     * Same as sign-in but with an email; the password again travels only as a private extra.
     */
    public static void startSignUpService(Context context, ResultReceiver resultReceiver, final long requestId,
                                          final String email, final String username, final String password) {
        final Intent intent = new Intent(context, BughouseNetworkService.class);
        intent.setAction(ACTION_SIGN_UP);
        intent.putExtra(EXTRA_SERVICE_CALLBACK, resultReceiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    /**
     * Sign-out needs no data beyond the receiver and request id.
     */
    public static void startSignOutService(Context context, ResultReceiver resultReceiver, final long requestId) {
        Log.d("signOut", "bughouseNetworkService");
        final Intent intent = new Intent(context, BughouseNetworkService.class);
        intent.setAction(ACTION_SIGN_OUT);
        intent.putExtra(EXTRA_SERVICE_CALLBACK, resultReceiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        context.startService(intent);
    }

    /**
     * Like sign-out, it sends only the receiver and request id; the list comes back under
     * EXTRA_ACHIEVEMENTS_LIST.
     */
    public static void startAchievementsService(Context context, ResultReceiver resultReceiver, final long requestId) {
        final Intent intent = new Intent(context, BughouseNetworkService.class);
        intent.setAction(ACTION_ACHIEVEMENTS);
        intent.putExtra(EXTRA_SERVICE_CALLBACK, resultReceiver);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        context.startService(intent);
    }

    //******************************************************************************************


    @Override
    protected void onHandleIntent(Intent intent) {
        // Null when the start method got a null receiver; every listener checks for that and then
        // sends nothing.
        final ResultReceiver serviceCallbackReceiver = intent.getParcelableExtra(EXTRA_SERVICE_CALLBACK);
        final String action = intent.getAction();
        Log.d(LOG_TAG, "action=" + action);

        // An action with no matching case is dropped with no reply, and an intent with no action
        // makes this String switch throw NullPointerException.
        switch (action) {
            case ACTION_SIGN_IN:
                handleActionSignIn(intent, serviceCallbackReceiver);
                break;
            case ACTION_SIGN_UP:
                handleActionSignUp(intent, serviceCallbackReceiver);
                break;
            case ACTION_SIGN_OUT:
                Log.d("signOut", "Action signOut");
                handleActionLogOut(intent, serviceCallbackReceiver);
                break;
            case ACTION_SOCIAL_SIGN_IN:
                handleActionSocialSignIn(intent, serviceCallbackReceiver);
                break;
            case ACTION_SEND_FCM_TOKEN:
                handleActionFcmToken(intent, serviceCallbackReceiver);
                break;
            case ACTION_ACHIEVEMENTS:
                handleActionAchievements(intent, serviceCallbackReceiver);
                break;
        }
    }

    /**
     * Each handler builds a new processor and listener per request, so no state is shared between
     * requests; process() runs on the worker thread.
     */
    private void handleActionAchievements(Intent originalIntent, ResultReceiver serviceCallbackReceiver) {
        final Context context = this;
        final Processor processor = new AchievementsProcessor(context, new AchievementsProcessorResultListener(originalIntent, serviceCallbackReceiver));
        processor.process();
    }

    private void handleActionFcmToken(Intent originalIntent, ResultReceiver serviceCallbackReceiver) {
        final Context context = this;
        // The token string set by startFcmTokenService; a missing extra yields null.
        final String fcmToken = originalIntent.getStringExtra(EXTRA_FCM_TOKEN);
        final Processor processor = new FcmTokenProcessor(context, new FcmTokenProcessorResultListener(originalIntent, serviceCallbackReceiver), fcmToken);
        processor.process();
    }

    private void handleActionLogOut(Intent originalIntent, ResultReceiver serviceCallbackReceiver) {
        final Context context = this;
        // Sign-out answers through LogOutProcessorResultListener, which forwards only the status
        // and original intent.
        final Processor processor = new SignOutProcessor(context, new LogOutProcessorResultListener(originalIntent, serviceCallbackReceiver));
        processor.process();
    }

    private void handleActionSocialSignIn(Intent originalIntent, ResultReceiver serviceCallbackReceiver) {
        final String authCode = originalIntent.getStringExtra(EXTRA_CODE);
        // The cast back to the enum relies on startSocialSignInService having stored it under this
        // key.
        final OAuthProviderFactory.OAuthProviderEnum oauthProvider = (OAuthProviderFactory.OAuthProviderEnum) originalIntent.getSerializableExtra(EXTRA_OAUTH_PROVIDER);
        final Context context = this;
        final Processor processor = new SocialSignInProcessor(context, new AuthenticationProcessorResultListener(originalIntent, serviceCallbackReceiver), authCode, oauthProvider);
        processor.process();
    }

    //******************************************************************************************

    private void handleActionSignIn(Intent originalIntent, ResultReceiver serviceCallbackReceiver) {
        // The username and password come from the extras set by startSignInService.
        final String username = originalIntent.getStringExtra(EXTRA_USERNAME);
        final String password = originalIntent.getStringExtra(EXTRA_PASSWORD);

        final Context context = this;
        final Processor processor = new BaseSignInProcessor(context, new AuthenticationProcessorResultListener(originalIntent, serviceCallbackReceiver), username, password);
        processor.process();
    }

    /**
     * Sign-up uses the same authentication listener as sign-in, so callers read both replies with
     * the same keys.
     */
    private void handleActionSignUp(Intent originalIntent, ResultReceiver serviceCallbackReceiver) {
        final String email = originalIntent.getStringExtra(EXTRA_EMAIL);
        final String username = originalIntent.getStringExtra(EXTRA_USERNAME);
        final String password = originalIntent.getStringExtra(EXTRA_PASSWORD);

        final Context context = this;
        final BaseSignUpProcessor processor = new BaseSignUpProcessor(context, new AuthenticationProcessorResultListener(originalIntent, serviceCallbackReceiver), email, username, password);
        processor.process();
    }

    //******************************************************************************************
}
