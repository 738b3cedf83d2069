/*
 * Reads a preference key from the launching intent and checks that the screen holds such a
 * preference. On a later pass of the UI thread's message queue, it then asks the list's adapter
 * for that row's position, scrolls to it, and highlights it when the list supports highlighting.
 * Any missing piece ends the attempt silently.
 */
package navigation;

import android.content.Intent;
import android.text.TextUtils;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;

/**
 * Brings the settings row that a search result names (extra ":settings:fragment_args_key") into
 * view and highlights it.
 */
public class PreferenceNavigator {
    public static final String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";

    public static void navigate(Intent intent, PreferenceScreen screen, RecyclerView list) {
        if (intent == null || screen == null || list == null) {
            return;
        }
        final String key = intent.getStringExtra(EXTRA_FRAGMENT_ARG_KEY);
        // A null from findPreference means the key names no preference on this screen, so nothing
        // is scheduled.
        if (TextUtils.isEmpty(key) || screen.findPreference(key) == null) {
            return;
        }
        // The list gets its adapter after the view is created, so the lookup waits for it.
        list.post(() -> {
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            // Only adapters that can map a key to a position are usable; the preference library's
            // own adapter is one of them.
            if (!(adapter instanceof PreferenceGroup.PreferencePositionCallback)) {
                return;
            }
            // The position is looked up inside the posted task, so it reflects the rows the
            // adapter holds at that moment.
            int position = ((PreferenceGroup.PreferencePositionCallback) adapter).getPreferenceAdapterPosition(key);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            list.scrollToPosition(position);
            // A plain RecyclerView is only scrolled; highlighting needs the VRecyclerView
            // subclass.
            if (list instanceof VRecyclerView) {
                ((VRecyclerView) list).highlightBackground(position);
            }
        });
    }
}
