/*
 * Mutable holder for one achievement: a numeric id, a hidden flag kept as a string, a name and a
 * description. AchievementsFragment builds one per list row, and AchievementsAdapter flips the
 * flag to unlock it.
 */
package ru.pelraro.park.bughouse.other_fragments.achievements;

public class AchievementItem {
    private Integer mId;
    /**
     * Only the exact value "false" shows the row as unlocked; any other non-null text displays as
     * locked.
     */
    private String mHidden;
    private String mName;
    private String mDescription;

    public AchievementItem(Integer mId, String mHidden, String mName, String mDescription) {
        this.mId = mId;
        this.mHidden = mHidden;
        this.mName = mName;
        this.mDescription = mDescription;
    }

    public Integer getmId() {
        return mId;
    }

    public String getmHidden() {
        return mHidden;
    }

    public String getmName() {
        return mName;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public void setmHidden(String mHidden) {
        this.mHidden = mHidden;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
