/*
 * Turns the processor's Response for an achievements request into a Bundle and sends it through
 * the caller's ResultReceiver, using the response status as the result code. Whenever a receiver
 * exists, the Bundle carries the original request intent, so the caller can tell which request is
 * answered. If no receiver was given, send does nothing and the response goes unreported.
 */
package ru.pelraro.park.bughouse.network.result_receivers;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import ru.pelraro.park.bughouse.network.processors.AchievementsProcessor;
import ru.pelraro.park.bughouse.network.processors.Processor;
import ru.pelraro.park.bughouse.network.resources.AchievementsResult;
import ru.pelraro.park.bughouse.network.service.BughouseNetworkService;
import ru.pelraro.park.bughouse.network.service.Response;

public class AchievementsProcessorResultListener implements Processor.OnProcessorResultListener {

    /**
     * Taken from the request intent by the service; it may be null, in which case no reply is ever
     * sent.
     */
    private final ResultReceiver mResultReceiver;
    /**
     * The intent that started the request, echoed back in every reply Bundle; it also carries the
     * request id the start method put into it.
     */
    private final Intent mOriginalRequestIntent;

    public AchievementsProcessorResultListener(final Intent originalRequestIntent,
                                                 final ResultReceiver resultReceiver) {

        mOriginalRequestIntent = originalRequestIntent;
        mResultReceiver = resultReceiver;
    }

    @Override
    public void send(Response response) {
        if (mResultReceiver != null) {
            // A new Bundle per call, so repeated sends never share extras.
            final Bundle resultBundle = new Bundle();

            // Status 0 is sent with the original intent alone, without the achievements list.
            if(response.getStatus() == 0){
                resultBundle.putParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);
                mResultReceiver.send(response.getStatus(), resultBundle);
                return;
            }
            // Any other status may carry an AchievementsResult under this key, and its array is
            // added as a Serializable extra; a server error comes without one.
            final AchievementsResult result = (AchievementsResult) response.getData().get(AchievementsProcessor.KEY_ACHIEVEMENTS_RESULT);
            if (result != null)
                resultBundle.putSerializable(BughouseNetworkService.EXTRA_ACHIEVEMENTS_LIST, result.getAchievementsArray());

            // Added after the optional list, so both the success and the no-data replies carry the
            // request intent.
            resultBundle.putParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT, mOriginalRequestIntent);
            mResultReceiver.send(response.getStatus(), resultBundle);
        }
    }
}
