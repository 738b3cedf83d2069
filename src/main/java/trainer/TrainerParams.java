package trainer;

import android.content.Context;

import app.voice.TrainerConfig;

/**
 * Carries the context and word id. HotwordTrainer casts its config to this type.
 */
public class TrainerParams extends TrainerConfig {
    private Context context;
    private int wordId;

    public TrainerParams(Context context, int wordId) {
        this.context = context;
        this.wordId = wordId;
    }

    public Context getContext() {
        return this.context;
    }

    public int getWordId() {
        return this.wordId;
    }
}
