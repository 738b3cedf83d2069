/*
 * Callback delivering partial and final text, each paired with an error code.
 */
package app.listener;

public interface TextCallback {
    void onPartial(int errorCode, String text);

    void onFinal(int errorCode, String text);
}
