/*
 * Gates app entry on an account. Each time the activity starts it asks AccountManager for accounts
 * of the app's type; with none it starts adding one through AccountManagerHelper, and otherwise it
 * opens MainActivity. A static Handler lets other code close this screen by sending a message with
 * what set to 0. startClearTask relaunches it as the root of a new task with earlier activities
 * removed.
 */
package ru.pelraro.park.bughouse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import ru.pelraro.park.bughouse.other_fragments.profile.AccountManagerHelper;

public class SplashScreenActivity extends AppCompatActivity {


    /**
     * Replaced in each onCreate, so it always points at the most recently created splash instance.
     */
    public static Handler handler;

    public static void startClearTask(Context context){
        Intent intent = new Intent(context, SplashScreenActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK has effect only together with FLAG_ACTIVITY_NEW_TASK, which is
        // added next.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 finishes the activity; other messages are ignored.
                if (msg.what == 0) {
                    finish();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The check is in onStart, so it runs again whenever the screen comes back, for example
        // after the account-adding flow returns.
        final AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("ru.pelraro.park.bughouse.account");

        if (accounts.length == 0) {
            AccountManagerHelper.addNewAccount(this, accountManager);
        } else {
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task comes forward and the
            // activities above it are removed.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
