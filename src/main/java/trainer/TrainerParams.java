/*
 * Carries the context and word id that HotwordTrainer reads once in its constructor.
 */
package trainer;

import android.content.Context;

public class TrainerParams extends app.voice.TrainerParams {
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
