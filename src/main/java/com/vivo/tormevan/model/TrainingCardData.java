/*
 * Card data of type 0 for a training step, carrying the wake-up word type, a find-phone flag, the
 * training count and a care-mode flag, all set by the constructor.
 */
package com.vivo.tormevan.model;

public class TrainingCardData extends BaseCardData {
    private int mTrainNum;
    private int mWordType;
    private boolean isFindPhone;
    public boolean mCareMode;

    public TrainingCardData(int word, boolean isFindPhone, int num, boolean caremode) {
        super(0);
        this.isFindPhone = isFindPhone;
        mWordType = word;
        mTrainNum = num;
        mCareMode = caremode;
    }

    public int getTrainNum() {
        return mTrainNum;
    }

    public int getWordType() {
        return mWordType;
    }

    public boolean isFindPhone() {
        return isFindPhone;
    }

    public boolean isCareMode() {
        return mCareMode;
    }

}
