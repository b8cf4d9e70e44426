/*
 * Hosts the account authenticator: the service builds it once in onCreate and returns its binder
 * to each client that binds.
 */
package ru.pelraro.park.bughouse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.park.bughouse.auth.BughouseAuthenticator;

public class BughouseAuthenticatorService extends Service {
    private BughouseAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new BughouseAuthenticator(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
