/*
 * Wraps AccountManager for the app's account type: it adds an account through its authenticator,
 * fetches an auth token used as the session id, reads the stored password and removes the account.
 * Each lookup accepts an account only when exactly one of that type exists. With zero or several,
 * the getters return null and removeAccount does nothing.
 */
package ru.pelraro.park.bughouse.other_fragments.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class AccountManagerHelper {
    /**
     * The activity is passed so the authenticator's screens launch from it. With a null handler,
     * the callback runs on the main thread when the flow ends.
     */
    public static void addNewAccount(final Activity activity, AccountManager accountManager) {
        accountManager.addAccount(
                "ru.pelraro.park.bughouse.account",
                "ru.tp.buy_it.account.FULL_ACCESS",
                null,
                null,
                activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> bundleAccountManagerFuture) {
                        try {
                            // getResult rethrows a cancel or failure, which closes the activity;
                            // success leaves it open.
                            bundleAccountManagerFuture.getResult();
                        } catch (OperationCanceledException | IOException | AuthenticatorException ignored) {
                            activity.finish();
                        }
                    }
                },
                null);
    }

    /**
     * blockingGetAuthToken may wait on the authenticator, so this must not run on the main thread.
     * With notifyAuthFailure false, a token that needs user input comes back null, as it does
     * after any caught exception.
     */
    public static String getSessionId(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(context);
        String sessionId = null;
        if (account != null) {
            try {
                sessionId = accountManager.blockingGetAuthToken(
                        account, "ru.tp.buy_it.account.FULL_ACCESS", false);
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                e.printStackTrace();
            }
        }
        return sessionId;
    }

    /**
     * Returns null unless exactly one account of the type exists; with two accounts it also yields
     * null.
     */
    private static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("ru.pelraro.park.bughouse.account");
        Account account = null;
        if (accounts.length == 1) {
            account = accounts[0];
        }
        return account;
    }

    public static String getPassword(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("ru.pelraro.park.bughouse.account");
        Account account = null;
        if (accounts.length == 1) {
            account = accounts[0];
        }
        String password = null;
        if (account != null) {
            password = accountManager.getPassword(account);
        }
        return password;
    }

    public static void removeAccount(final Activity activity, AccountManager accountManager) {
        // The account is looked up through a manager obtained from the activity, but removed
        // through the one passed in.
        AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType("ru.pelraro.park.bughouse.account");
        Account account = null;
        if (accounts.length == 1) {
            account = accounts[0];
        }
        // With no single account of this type there is none to remove.
        if (account == null) {
            return;
        }

        accountManager.removeAccount(
                account,
                new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                        try {
                            // The Boolean outcome is discarded; only a thrown exception finishes
                            // the activity.
                            accountManagerFuture.getResult();
                        } catch (OperationCanceledException | IOException | AuthenticatorException ignored) {
                            activity.finish();
                        }
                    }
                },
                null);
    }
}
