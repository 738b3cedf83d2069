/*
 * Carries fixed trainer settings: the context, the word type and the UDK flag, all set once in the
 * constructor.
 */
package sva.trainer;

import android.content.Context;

import app.util.TrainUtil;
import app.voice.TrainerParams;

/**
 * Parameters of the Qualcomm SVA trainer: the word type, whether a user-defined keyphrase
 * (UDK) model is trained, and the keyphrase name the model files are named after.
 */
public class TrainerConfig extends TrainerParams {
    private final Context context;
    private final int type;
    private final boolean udkMode;

    public TrainerConfig(Context context, int type, boolean udkMode) {
        this.context = context;
        this.type = type;
        this.udkMode = udkMode;
    }

    public Context getContext() {
        return context;
    }

    public int getType() {
        return type;
    }

    public boolean isUdkMode() {
        return udkMode;
    }

    public String getKeyphraseName() {
        // Derived on every call from the word type through TrainUtil, so it follows whatever name
        // that lookup gives for type in this context.
        return TrainUtil.getModelTypeName(context, type);
    }
}
