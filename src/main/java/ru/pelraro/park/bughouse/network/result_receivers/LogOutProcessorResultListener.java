/*
 * Reports the end of a sign-out request to the caller. The response data is ignored: the Bundle
 * carries only the original request intent, and the response status is forwarded as the result
 * code. With a null ResultReceiver nothing is sent.
 */
package ru.pelraro.park.bughouse.network.result_receivers;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import ru.pelraro.park.bughouse.network.processors.Processor;
import ru.pelraro.park.bughouse.network.service.BughouseNetworkService;
import ru.pelraro.park.bughouse.network.service.Response;

public class LogOutProcessorResultListener implements Processor.OnProcessorResultListener {

    /**
     * May be null when the request intent carried no receiver; send then returns silently.
     */
    private final ResultReceiver mResultReceiver;
    private final Intent mOriginalRequestIntent;

    public LogOutProcessorResultListener(final Intent originalRequestIntent,
                                             final ResultReceiver resultReceiver) {

        mOriginalRequestIntent = originalRequestIntent;
        mResultReceiver = resultReceiver;
    }



    @Override
    public void send(Response response) {

        if (mResultReceiver != null) {
            final Bundle resultBundle = new Bundle();
            Log.d("signOut", "logOutProcessorResultListener");
            resultBundle.putParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);
            // The caller reads success or failure from this status alone, since the Bundle has no
            // other extras.
            mResultReceiver.send(response.getStatus(), resultBundle);

        }
    }
}
