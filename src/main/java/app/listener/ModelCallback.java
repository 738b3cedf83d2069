/*
 * Extends RecognizeListener with one extra notification, onReady, which takes no arguments.
 */
package app.listener;

import voice.recognizer.RecognizeListener;

public interface ModelCallback extends RecognizeListener {
    void onReady();
}
