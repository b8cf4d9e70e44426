package ru.pelraro.park.bughouse.network.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Does what the system does with the requests the app starts: each intent for BughouseNetworkService
 * goes through the service's onHandleIntent, then the result broadcasts are delivered.
 */
public final class NetworkServiceRunner {

    /**
     * New ServiceHelper and LocalBroadcastManager singletons for each test: they keep the first test's Context.
     * Material's snackbar queue is a static too: one left showing by an earlier test would hold ours back.
     */
    public static void reset() throws Exception {
        for (Field instance : new Field[]{ServiceHelper.class.getDeclaredField("instance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance"),
                Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void runStarted() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && BughouseNetworkService.class.getName()
                    .equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(BughouseNetworkService.class, intent).create().get()
                        .onHandleIntent(intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
