/*
 * Converts the Response of a password sign-in, sign-up or social sign-in processor into a Bundle
 * for the caller's ResultReceiver, forwarding the response status as the result code. send picks a
 * builder by status: HTTP_OK copies the user's fields, 0 sends only the original intent, and every
 * other status is read as an error message from the same data key. A null builder result becomes
 * an empty Bundle, so the receiver always gets a Bundle once a response arrives. A null response
 * or a null receiver sends nothing.
 */
package ru.pelraro.park.bughouse.network.result_receivers;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.net.HttpURLConnection;

import ru.pelraro.park.bughouse.network.processors.Processor;
import ru.pelraro.park.bughouse.network.processors.SignInProcessor;
import ru.pelraro.park.bughouse.network.resources.AuthenticationResult;
import ru.pelraro.park.bughouse.network.resources.ErrorMessage;
import ru.pelraro.park.bughouse.network.service.BughouseNetworkService;
import ru.pelraro.park.bughouse.network.service.Response;

public class AuthenticationProcessorResultListener implements Processor.OnProcessorResultListener {

    private final ResultReceiver mResultReceiver;
    private final Intent mOriginalRequestIntent;

    public AuthenticationProcessorResultListener(final Intent originalRequestIntent,
                                                 final ResultReceiver resultReceiver) {

        mOriginalRequestIntent = originalRequestIntent;
        mResultReceiver = resultReceiver;
    }



    @Override
    public void send(Response response) {
        // A null response returns before any reply, so the caller waits without a callback.
        if(response == null){
            return;
        }
        if (mResultReceiver != null) {
            Bundle resultBundle;

            // HTTP_UNAUTHORIZED and every status other than HTTP_OK and 0 take the error path. Status 0
            // carries only the original intent.
            switch (response.getStatus()) {
                case HttpURLConnection.HTTP_OK:
                    resultBundle = handleResultOk(response);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    resultBundle = handleErrorMessage(response);
                    break;
                case 0:
                    resultBundle = handleResultUnavailable();
                    break;
                default:
                    resultBundle = handleErrorMessage(response);
                    break;
            }


            // handleResultOk returns null when no AuthenticationResult was stored; the caller then
            // gets an empty Bundle without the original intent or user fields.
            if (resultBundle == null) {
                resultBundle = new Bundle();
            }
            mResultReceiver.send(response.getStatus(), resultBundle);
        }
    }

    /**
     * On failure statuses the object stored under KEY_AUTHENTICATION_RESULT is cast to
     * ErrorMessage, the same key that holds an AuthenticationResult on HTTP_OK. Its text goes
     * under ERROR_MESSAGE with the request intent.
     */
    private Bundle handleErrorMessage(Response response) {
        final Bundle resultBundle = new Bundle();
        final ErrorMessage errorMessage = (ErrorMessage) response.getData().get(SignInProcessor.KEY_AUTHENTICATION_RESULT);
        resultBundle.putString(BughouseNetworkService.ERROR_MESSAGE, errorMessage.getmMessage());
        resultBundle.putParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);

        return resultBundle;
    }

    /**
     * Status 0 gets no data from the response, only the original intent, so the caller can still
     * match the reply.
     */
    private Bundle handleResultUnavailable() {
        final Bundle resultBundle = new Bundle();
        resultBundle.putParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);

        return resultBundle;
    }

    /**
     * Copies five string fields (score included, as a string) and the request intent; returns null
     * when the data map has no result under the key, which send replaces with an empty Bundle.
     */
    private Bundle handleResultOk(Response response) {
        final AuthenticationResult result = (AuthenticationResult) response.getData().get(SignInProcessor.KEY_AUTHENTICATION_RESULT);

        Bundle resultBundle = null;
        if (result != null) {
            resultBundle = new Bundle();

            resultBundle.putString(BughouseNetworkService.EXTRA_USERNAME, result.getUsername());
            resultBundle.putString(BughouseNetworkService.EXTRA_SESSION_ID, result.getSessionId());
            resultBundle.putString(BughouseNetworkService.EXTRA_USER_ID, result.getUserId());
            resultBundle.putString(BughouseNetworkService.EXTRA_USER_SCORE, result.getScore());
            resultBundle.putString(BughouseNetworkService.EXTRA_USER_PHOTO_URI, result.getPhotoUri());
            resultBundle.putParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);
        }

        return resultBundle;
    }
}
