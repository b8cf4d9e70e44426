/*
 * Signs in with a username and password: prepareRequest posts them to /auth/signin, and the reply
 * is parsed by the logic inherited from SignInProcessor.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.park.bughouse.network.service.Request;

public class BaseSignInProcessor extends SignInProcessor {
    private final String mUsername;
    private final String mPassword;

    public BaseSignInProcessor(Context context,
                               OnProcessorResultListener onProcessorResultListener,
                               String username, String password) {
        super(context, onProcessorResultListener);
        this.mUsername = username;
        this.mPassword = password;
    }

    @Override
    protected Request prepareRequest() {
        Map<String, String> requestParams = new HashMap<>();
        // The value passed in as username goes out under the "email" key.
        requestParams.put("email", mUsername);
        requestParams.put("password", mPassword);
        // mContext is inherited from the superclass; no field of that name is declared here.
        return new Request(mContext, "/auth/signin",
                Request.RequestMethod.POST, requestParams);
    }
}
