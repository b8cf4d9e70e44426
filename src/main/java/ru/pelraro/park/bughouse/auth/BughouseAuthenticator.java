/*
 * Connects the app to Android's AccountManager. addAccount, and getAuthToken when nothing is
 * cached, both return the KEY_INTENT bundle built by signInIntentBundle, so the manager itself
 * launches the sign-in screen. A cached token is answered at once, together with the account's
 * name and type. Editing properties and updating credentials throw, and a feature query answers
 * false whatever is asked.
 */
package ru.pelraro.park.bughouse.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.pelraro.park.bughouse.AuthRegActivity;

/**
 * Adding an account opens AuthRegActivity for the caller's response. Token lookups answer from the
 * session id that AuthRegActivity cached as the auth token; with none cached the sign-in screen is
 * asked for again.
 */
public class BughouseAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used both to reach this app's AccountManager and to build the explicit intent for
     * AuthRegActivity.
     */
    private final Context mContext;

    public BughouseAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The account type, token type, required features and options are all ignored, so every add
     * request leads to the same sign-in screen.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return signInIntentBundle(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        // peekAuthToken only reads the manager's cache and does not call back into an
        // authenticator, so this lookup cannot re-enter getAuthToken.
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        // TextUtils.isEmpty is true for both null and "", so an account with no cached session, or
        // a blank one, is sent back to sign in.
        if (TextUtils.isEmpty(authToken)) {
            return signInIntentBundle(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    /**
     * The response travels inside the intent under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, the extra
     * AccountAuthenticatorActivity.onCreate reads so it can later report a result or a cancel.
     */
    private Bundle signInIntentBundle(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(mContext, AuthRegActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
