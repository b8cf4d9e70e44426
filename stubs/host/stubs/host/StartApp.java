// Stand-in for the Android device: runs the app in Robolectric from its manifest's launcher entry, with the
// stand-in server, answers the account manager's add-account request as the platform does, then prints the
// screen it reaches (activity and visible texts) and saves a screenshot of it to target/screen.png.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String ACCOUNT_TYPE = "ru.pelraro.park.bughouse.account";

    @Test
    public void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Activity screen = launch();
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            StandInServer.stop();
        }
    }

    /** Starts the launcher activity and follows the activities it opens; returns the one on top. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        boolean accountAsked = false;
        while (intent != null) {
            top = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && !accountAsked
                    && AccountManager.get(app).getAccountsByType(ACCOUNT_TYPE).length == 0) {
                accountAsked = true;
                intent = addAccountIntent();
            }
        }
        return top;
    }

    /** What the platform does for AccountManager.addAccount: binds the app's authenticator and asks it. */
    public static Intent addAccountIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The authenticator's binder requires ACCOUNT_MANAGER, which on a device only the system
        // holds as a signature permission; here the app calls the binder itself, so the app is
        // granted the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // The platform picks the authenticator declared for the account type; this takes the app's
        // first service that answers the action.
        ResolveInfo info = app.getPackageManager().queryIntentServices(bind, 0).get(0);
        Service service = Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(Service.class), bind).create().get();
        IBinder binder = service.onBind(bind);
        final Bundle[] result = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, ACCOUNT_TYPE, "ru.tp.buy_it.account.FULL_ACCESS", null, new Bundle());
        // Only a result given during the call is seen here, while the platform would also take one
        // that the authenticator sends later through the response.
        return result[0] == null ? null : (Intent) result[0].getParcelable(AccountManager.KEY_INTENT);
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
