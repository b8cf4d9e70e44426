/*
 * Runs sign-in and sign-up, both with a password and through Facebook or VK. The two forms call
 * signIn or signUp, and a social login hands its token to signInViaOAuthProvider. Each request
 * goes through ServiceHelper, which returns a request id that is kept in mAuthenticationRequestId.
 * The service answers with a local broadcast, and AuthenticationCompletedReceiver acts only on the
 * broadcast whose id matches. On success it stores the session, adds an AccountManager account
 * with the session id as its auth token, and finishes with RESULT_OK. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package ru.pelraro.park.bughouse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.net.HttpURLConnection;
import java.util.Arrays;

import ru.pelraro.park.bughouse.auth.AccountAuthenticatorActivity;
import ru.pelraro.park.bughouse.auth.BughouseAccount;
import ru.pelraro.park.bughouse.auth.SignInFragment;
import ru.pelraro.park.bughouse.auth.SignUpFragment;
import ru.pelraro.park.bughouse.auth.oauth.socials.OAuthProviderFactory;
import ru.pelraro.park.bughouse.firebase.MyFirebaseInstanceIDService;
import ru.pelraro.park.bughouse.network.service.BughouseNetworkService;
import ru.pelraro.park.bughouse.network.service.ServiceHelper;
import ru.pelraro.park.bughouse.utils.Utils;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.NetworkHelper;

public class AuthRegActivity extends AccountAuthenticatorActivity implements
        SignInFragment.OnSignInListener, SignUpFragment.OnSignUpListener {

    /**
     * One dialog is reused for every request; the receiver dismisses it when any result broadcast
     * arrives.
     */
    private ProgressDialog mProgressDialog;

    private BroadcastReceiver mAuthenticationCompletedReceiver = new AuthenticationCompletedReceiver();

    /**
     * Each new request overwrites this id, so only the reply to the latest request is shown to the
     * user. It starts at 0, which is also the receiver's default when a broadcast has no request
     * id.
     */
    private long mAuthenticationRequestId;

    private ImageButton mSignInWithFbButton;

    private ImageButton mSignInWithVkButton;

    /**
     * Facebook login results reach the callback registered in onCreate only after onActivityResult
     * passes them to this manager.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authreg);

        mProgressDialog = new ProgressDialog(this);

        // Registered before the buttons and forms are set up, because any of them can send a
        // request whose reply must not be missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthenticationCompletedReceiver,
                new IntentFilter(ServiceHelper.ACTION_REQUEST_RESULT));
        setSignInWithVkOnClickListener();
        setSignInWithFbOnClickListener();

        // A re-created activity gets its forms back from the fragment manager.
        if (savedInstanceState == null) {
            startSignInFragment();
        }

        // The SDK must be initialised before the CallbackManager is created and before
        // LoginManager is used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Clears any Facebook login left from earlier, so a button press runs a new login and
        // yields a new token.
        LoginManager.getInstance().logOut();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A null token is ignored, so no request is sent and no progress dialog
                        // appears.
                        final String token = loginResult.getAccessToken().getToken();
                        if (token != null) {
                            signInViaOAuthProvider(token, OAuthProviderFactory.OAuthProviderEnum.FB);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged; the user sees no message and can press
                        // the button again.
                        Log.e("FB_LOGIN", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB_LOGIN", "onError");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthenticationCompletedReceiver);
    }

    /**
     * The first form is added to the back stack too, so it is the single back stack entry that
     * onBackPressed checks for.
     */
    public void startSignInFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auth_layout, SignInFragment.newInstance(), SignInFragment.FRAGMENT_TAG)
                .addToBackStack(SignInFragment.FRAGMENT_TAG)
                .commit();
    }

    public void startSignUpFragment() {
        // Hides the keyboard the sign-in form may have opened before the new form replaces it.
        Utils.hideSoftKeyboard(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auth_layout, SignUpFragment.newInstance(), SignUpFragment.FRAGMENT_TAG)
                .addToBackStack(SignUpFragment.FRAGMENT_TAG)
                .commit();
    }

    private void setSignInWithFbOnClickListener() {
        mSignInWithFbButton = findViewById(R.id.button_sign_in_with_fb);
        mSignInWithFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection a snackbar is shown and Facebook login is not started.
                if (!NetworkHelper.isInternet(AuthRegActivity.this)) {
                    Snackbar.make(findViewById(R.id.root_view),
                            R.string.no_connection, Snackbar.LENGTH_LONG).show();
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(
                            AuthRegActivity.this,
                            Arrays.asList("public_profile"));
                }
            }
        });
    }

    private void setSignInWithVkOnClickListener() {
        mSignInWithVkButton = findViewById(R.id.button_sign_in_with_vk);
        mSignInWithVkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isInternet(AuthRegActivity.this)) {
                    Snackbar.make(findViewById(R.id.root_view),
                            R.string.no_connection, Snackbar.LENGTH_LONG).show();
                } else {
                    VKSdk.login(AuthRegActivity.this, new String[]{null});
                }
            }
        });
    }

    /**
     * Back can cancel the dialog but a touch outside it cannot. Cancelling only hides it; the
     * request goes on, and its reply is still handled.
     */
    public void showProgressDialog(int stringResourceId) {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(stringResourceId));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, which is the first form, popping it would leave the container
        // empty, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void signIn(String username, String password) {
        // The id is stored before the dialog appears, and the receiver compares each broadcast
        // against it.
        mAuthenticationRequestId =
                ServiceHelper.get(AuthRegActivity.this).signIn(username, password);
        Utils.hideSoftKeyboard(this);
        showProgressDialog(R.string.auth_progress_dialog_text);
    }

    @Override
    public void signInViaOAuthProvider(String uuid, OAuthProviderFactory.OAuthProviderEnum providerEnum) {
        // Unlike the form paths this hides no keyboard, because the token comes back from a social
        // login screen and not from typing.
        mAuthenticationRequestId =
                ServiceHelper.get(AuthRegActivity.this).socialSignIn(uuid, providerEnum);
        showProgressDialog(R.string.auth_progress_dialog_text);
    }

    @Override
    public void signUp(String username, String email, String password) {
        mAuthenticationRequestId =
                ServiceHelper.get(AuthRegActivity.this).signUp(username, email, password);
        Utils.hideSoftKeyboard(this);
        showProgressDialog(R.string.reg_progress_dialog_text);
    }

    /**
     * Its methods use the activity's views, fragment manager and result, so it exists only as an
     * inner class of a live activity.
     */
    private class AuthenticationCompletedReceiver extends BroadcastReceiver {
        private final String LOG_TAG = AuthenticationCompletedReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to 0 when missing, so a broadcast without a result code takes
            // the case 0 branch.
            long requestId = intent.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0);
            int resultCode = intent.getIntExtra(BughouseNetworkService.EXTRA_RESULT_CODE, 0);

            // Если текущий id запроса регистрации или авторизации совпал с вызванным id,
            // значит это был наш запрос и можно показывать результат пользователю.
            if (mAuthenticationRequestId == requestId) {
                // Example: a 401 reply shows the wrong email or password snackbar, 701 puts an
                // error on the sign-up email field, and a code with no case, such as 500, is only
                // logged, so the user just sees the dialog close.
                switch (resultCode) {
                    case 0: {
                        Snackbar.make(findViewById(R.id.root_view),
                                R.string.internal_auth_client_error_text, Snackbar.LENGTH_LONG)
                                .show();
                        handleErrorMessage(intent);
                        break;
                    }
                    case 1: {
                        handleCanNotSendMessage();
                        break;
                    }
                    case HttpURLConnection.HTTP_OK: {
                        handleResultOk(context, intent);
                        break;
                    }
                    case HttpURLConnection.HTTP_UNAUTHORIZED: {
                        Snackbar.make(findViewById(R.id.root_view),
                                R.string.wrong_email_or_password_text, Snackbar.LENGTH_LONG).show();
                        break;
                    }
                    case 701: {
                        handleResultEmailExists();
                        break;
                    }
                    case 704: {
                        handleResultRequiredFieldsIsNull();
                        break;
                    }
                    default: {
                        handleErrorMessage(intent);
                    }
                }
            }
            // The dialog is dismissed for every broadcast, including ones whose id did not match.
            dismissProgressDialog();
        }

        private void handleCanNotSendMessage() {
            Snackbar.make(findViewById(R.id.root_view),
                    R.string.cannot_send_message_text,
                    Snackbar.LENGTH_LONG).show();
        }

        private void handleResultOk(Context context,  Intent intent) {
            String sessionId = intent.getStringExtra(BughouseNetworkService.EXTRA_SESSION_ID);
            String userName = intent.getStringExtra(BughouseNetworkService.EXTRA_USERNAME);
            String userId = intent.getStringExtra(BughouseNetworkService.EXTRA_USER_ID);
            String userScore = intent.getStringExtra(BughouseNetworkService.EXTRA_USER_SCORE);
            String userPhotoUri = intent.getStringExtra(BughouseNetworkService.EXTRA_USER_PHOTO_URI);

            Log.d("vk_avatar", "username " + userName
                    + "score " + userScore + "photo_uri" + userPhotoUri);

            // Preferences are written before the account is added, so the session data is stored
            // even when adding the account fails.
            new MySharedPreferences(getBaseContext()).setData(sessionId, userName, userId, userScore, userPhotoUri);

            AccountManager accountManager = AccountManager.get(context);
            Account account = new BughouseAccount(userName);
            Bundle result = new Bundle();

            // addAccountExplicitly returns false when, for example, an account with that name
            // already exists. The bundle then carries only an error message, but the activity
            // still finishes with RESULT_OK.
            if (accountManager.addAccountExplicitly(account, null, null)) {
                // The session id becomes the account's auth token under the full-access token
                // type.
                accountManager.setAuthToken(account, "ru.tp.buy_it.account.FULL_ACCESS", sessionId);
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            } else {
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "Failed to add user");
            }

            // The result must be set before finish() below, because the authenticator base class
            // reports it when the activity closes.
            setAccountAuthenticatorResult(result);

            // Called after preferences hold the new session, so that work runs with the logged-in
            // user's data.
            new MyFirebaseInstanceIDService().onTokenRefresh();

            AuthRegActivity.this.setResult(RESULT_OK);
            finish();
        }
        private void handleResultEmailExists() {
            SignUpFragment frag = (SignUpFragment) getSupportFragmentManager()
                    .findFragmentByTag(SignUpFragment.FRAGMENT_TAG);
            // The email error is shown only while the sign-up form is visible; otherwise the code
            // is dropped without a message.
            if (frag != null && frag.isVisible()) {
                frag.setEmailError(R.string.email_exist_text);
            }
        }
        private void handleResultRequiredFieldsIsNull() {
            Snackbar.make(findViewById(R.id.root_view),
                    getString(R.string.required_fields_is_null), Snackbar.LENGTH_LONG).show();
        }

        /**
         * Only logs the server's message; callers decide what, if anything, the user sees.
         */
        private void handleErrorMessage(Intent intent) {
            String errorMessage = intent.getStringExtra(BughouseNetworkService.ERROR_MESSAGE);
            Log.w(LOG_TAG, "method handleErrorMessage: " + errorMessage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Facebook first, which ignores request codes that do not belong to
        // it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is a provider screen returning a code and a provider in its extras. Both
        // must be present before a social sign-in is sent.
        if (requestCode == 0){
            if(resultCode == RESULT_OK) {
                String code = data.getStringExtra("EXTRA_CODE");
                OAuthProviderFactory.OAuthProviderEnum providerEnum =
                        (OAuthProviderFactory.OAuthProviderEnum) data.getSerializableExtra("EXTRA_OAUTH_PROVIDER");

                if ((code != null) && (providerEnum != null)) {
                    signInViaOAuthProvider(code, providerEnum);
                }
            }
        }

        // VKSdk.onActivityResult returns true when it handled the result, and then runs the
        // callback. Only results that VK did not claim reach super.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                final String token = res.accessToken;
                if (token != null) {
                    signInViaOAuthProvider(token, OAuthProviderFactory.OAuthProviderEnum.VK_V2);
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e("Error", error.toString());
            }
        }))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
