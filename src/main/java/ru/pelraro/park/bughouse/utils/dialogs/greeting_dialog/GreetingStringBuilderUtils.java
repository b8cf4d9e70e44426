/*
 * Builds the greeting and time texts from string resource templates and returns them as
 * HTML-rendered Spanned values. The name part is formatted with one argument. The time part takes
 * four: morning hour and minute, then evening hour and minute, read from the TimeSet dates in the
 * device's zone.
 */
package ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import java.util.Date;

import ru.pelraro.park.bughouse.MainActivity;

public class GreetingStringBuilderUtils {
    private MainActivity mActivity;

    public GreetingStringBuilderUtils(MainActivity activity) {
        mActivity = activity;
    }

    public Spanned constructGreetingDialogMessage(TimeSet time, String username,
                                                  int greetingTemplate, int timeTemplate) {

        String timeMessage = timeMessage(time, timeTemplate);
        String finalMessage = "";
        String greetingMessage = "";

        // Without a name, the greeting and its two line breaks are skipped, leaving only the time
        // text.
        if (username != null) {
            greetingMessage = greetingMessage(username, greetingTemplate) + "<br><br>";
        }

        finalMessage += greetingMessage;
        finalMessage += timeMessage;
        return Html.fromHtml(finalMessage);
    }

    private String greetingMessage(String username, int resourceId) {
        Resources resources = mActivity.getResources();
        String formatString = resources.getString(resourceId);
        return String.format(formatString, username);
    }

    public Spanned spannedTimeMessage(TimeSet timeSet, int resourceId) {
        return Html.fromHtml(timeMessage(timeSet, resourceId));
    }

    private String timeMessage(TimeSet time, int resourceId) {
        Resources resources = mActivity.getResources();
        Date morningDate = time.getMorningDate();
        Date eveningDate = time.getEveningDate();
        String formatString = resources.getString(resourceId);
        // Hours and minutes are passed as ints, so the template decides the padding. For example,
        // 11:30 local time yields 11 and 30.
        return String.format(formatString, morningDate.getHours(), morningDate.getMinutes(),
                eveningDate.getHours(), eveningDate.getMinutes());
    }
}
