/*
 * Stand-in for the maker's system theme-colour listener (vendor framework).
 */
package vivo.app.themeicon;

public interface SystemColorWheelListener {
    void onSystemColorWheelChanged(int mode, int[] colors);
}
