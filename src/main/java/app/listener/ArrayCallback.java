/*
 * Callback contract receiving either a whole int array or one int value.
 */
package app.listener;

public interface ArrayCallback {
    void onArray(int[] intArray);

    void onValue(int i);
}
