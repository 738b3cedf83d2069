/*
 * Stand-in for the maker's system corner-radius listener (vendor framework).
 */
package vivo.app.themeicon;

public interface SystemFilletListener {
    void onSystemFilletChanged(int level, int fillet);
}
