/*
 * Single-method callback that hands one integer code to its implementer.
 */
package app.listener;

public interface CodeCallback {
    void onCode(int code);
}
