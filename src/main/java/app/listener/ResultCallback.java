/*
 * Declares a one-method callback that receives the integer result code of a finished task.
 */
package app.listener;

/**
 * Receives the result code of a finished task.
 */
public interface ResultCallback {
    void onResult(int result);
}
