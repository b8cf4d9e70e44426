package ru.pelraro.park.bughouse.firebase;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import ru.pelraro.park.bughouse.network.service.ServiceHelper;

/**
 * Sends the current FCM token to the server, bound to the session saved at sign-in. It is created
 * with new, so it has no Context of its own.
 */
public class MyFirebaseInstanceIDService {

    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // The helper was made by the sign-in that led here, so no Context is needed.
                ServiceHelper.get(null).sendFcmToken(token);
            }
        });
    }
}
