/*
 * Card data of type 2 for finished training, carrying the word type and the find-phone, append and
 * care-mode flags, all set by the constructor.
 */
package com.vivo.tormevan.model;

public class TrainingFinishCardData extends BaseCardData {
    private int mWordType;
    private boolean isFindPhone;
    private boolean isAppend;
    public boolean mCareMode;

    public TrainingFinishCardData(int word,boolean isFindPhone, boolean isAppend,boolean careMode){
        super(2);
        this.isFindPhone = isFindPhone;
        this.isAppend = isAppend;
        mWordType = word;
        mCareMode = careMode;
    }

    public int getWordType() {
        return mWordType;
    }

    public boolean isFindPhone() {
        return isFindPhone;
    }

    public boolean isCareMode(){
        return mCareMode;
    }
}
