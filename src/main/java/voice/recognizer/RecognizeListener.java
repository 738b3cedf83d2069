/*
 * Callback pair through which a recognition run reports its outcome.
 */
package voice.recognizer;

/**
 * Result of one recognition: the recognized word with its score, or an error code.
 */
public interface RecognizeListener {
    void onResult(String word, int score);

    void onError(int errorCode);
}
