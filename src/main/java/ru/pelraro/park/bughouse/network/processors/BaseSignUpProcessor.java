/*
 * Registers a new account: prepareRequest posts email, username and password to /auth/signup.
 * Because the class extends SignInProcessor, the reply is parsed the same way as a sign-in,
 * yielding an AuthenticationResult on code 200 and an ErrorMessage for any other code.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.park.bughouse.network.service.Request;

public class BaseSignUpProcessor extends SignInProcessor {
    private final String mEmail;
    private final String mUsername;
    private final String mPassword;

    public BaseSignUpProcessor(Context context,
                               OnProcessorResultListener onProcessorResultListener,
                               String email, String username, String password) {
        super(context, onProcessorResultListener);
        this.mEmail = email;
        this.mUsername = username;
        this.mPassword = password;
    }

    @Override
    protected Request prepareRequest() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("email", mEmail);
        requestParams.put("username", mUsername);
        requestParams.put("password", mPassword);
        return new Request(mContext, "/auth/signup",
                Request.RequestMethod.POST, requestParams);
    }
}
