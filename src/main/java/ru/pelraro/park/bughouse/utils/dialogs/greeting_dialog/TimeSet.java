/*
 * Holds the two local meeting times and the UTC hour-offset string that GreetingManager builds for
 * the greeting and schedule dialogs. The values are set once in the constructor, and there are no
 * setters.
 */
package ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog;

import java.util.Date;

public class TimeSet {
    private Date mMorningDate;
    private Date mEveningDate;
    private String mUtcOffset;

    public TimeSet(Date morningDate, Date eveningDate, String utcOffset) {
        mMorningDate = morningDate;
        mEveningDate = eveningDate;
        mUtcOffset = utcOffset;
    }

    public Date getEveningDate() {
        return mEveningDate;
    }

    public Date getMorningDate() {
        return mMorningDate;
    }

    public String getUtcOffset() {
        return mUtcOffset;
    }
}
