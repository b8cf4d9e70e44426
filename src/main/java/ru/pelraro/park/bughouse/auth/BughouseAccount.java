package ru.pelraro.park.bughouse.auth;

import android.accounts.Account;

/**
 * The app's account: the name is the username the server returned at sign-in.
 */
public class BughouseAccount extends Account {
    public BughouseAccount(String name) {
        super(name, "ru.pelraro.park.bughouse.account");
    }
}
