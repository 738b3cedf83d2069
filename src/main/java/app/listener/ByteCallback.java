/*
 * Callback receiving byte buffers with lengths, for ongoing data and its end.
 */
package app.listener;

public interface ByteCallback {
    void onData(byte[] bytes, int length);

    void onDataEnd(byte[] bytes, int length);
}
