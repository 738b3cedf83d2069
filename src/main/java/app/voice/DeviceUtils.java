/*
 * Saves and reads per-pair AOV configs as rows of DatabaseProvider, through the application
 * context's ContentResolver. store is an upsert: it looks the pair up with find, then updates that
 * row by _id or inserts a new row. load runs the same lookup. The query matches the two addresses
 * in either order, with the newest row first. Callbacks run on the calling thread before store or
 * load returns.
 */
package app.voice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.model.provider.DatabaseProvider;

import app.util.TormeVanLog;
import model.AovConfig;

/**
 * Stores and loads the AOV config of an earbud pair through DatabaseProvider. A pair is found by
 * its two addresses in either order; a missing address is stored as "".
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * The four placeholders are filled by pairArgs so that a pair saved with its earbuds swapped
     * still matches.
     */
    private static final String PAIR_SELECTION = "(leftMac=? AND rightMac=?) OR (leftMac=? AND rightMac=?)";

    public interface DataAddCallback {
        <T> void onDataAdded(T t);

        void onDataAddFail();
    }

    public interface DataUpdateCallback {
        /**
         * The argument is the row count that update returned, which is 0 or less on this path.
         */
        void onDataUpdateFail(int i);

        <T> void onDataUpdated(T t);
    }

    public interface DataLoadCallback {
        <T> void onDataLoaded(T t);

        void onDataLoadFail();
    }

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DeviceUtils instance;

    private DeviceUtils() {
    }

    public static DeviceUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceUtils.class) {
                if (instance == null) {
                    instance = new DeviceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Turns null into empty, so stored columns and query arguments never hold null, and a missing
     * earbud matches rows saved with an empty address.
     */
    private static String address(String address) {
        return address == null ? "" : address;
    }

    private static String[] pairArgs(AovConfig config) {
        String left = address(config.getLeftAddress());
        String right = address(config.getRightAddress());
        // Example: left A and right B give {A, B, B, A}, which matches rows saved as A/B or as
        // B/A.
        return new String[]{left, right, right, left};
    }

    private static ContentResolver resolver() {
        return TormeVanApp.getAppContext().getContentResolver();
    }

    /**
     * Updates the pair's stored row when there is one, and adds a row otherwise. A config without
     * any address is not stored.
     */
    public void store(AovConfig config, DataAddCallback addCallback, DataUpdateCallback updateCallback) {
        // A config is refused only when it is null or both addresses are empty. One address is
        // enough: left A with right null stores A and an empty right address.
        if (config == null || (TextUtils.isEmpty(config.getLeftAddress()) && TextUtils.isEmpty(config.getRightAddress()))) {
            addCallback.onDataAddFail();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("leftMac", address(config.getLeftAddress()));
        values.put("rightMac", address(config.getRightAddress()));
        values.put("aovconfig", config.getAovType());
        values.put("enabled", config.isEnabled() ? 1 : 0);
        // lastUpdateTime drives the descending sort in find, so the newest row of a pair is the
        // one used.
        values.put("lastUpdateTime", config.getUpdateTime());
        // The lookup comes first so that the pair's row is updated in place rather than
        // duplicated, even when the addresses arrive swapped.
        AovConfig stored = find(config);
        if (stored != null) {
            // The update selects by _id, not by addresses, so only the row that find returned
            // changes even when several rows match.
            int count = resolver().update(DatabaseProvider.contentUri, values, "_id=?",
                    new String[]{String.valueOf(stored.getId())});
            if (count > 0) {
                // Copies the stored id into the caller's config so it points at the updated row.
                config.setId(stored.getId());
                updateCallback.onDataUpdated(config);
            } else {
                updateCallback.onDataUpdateFail(count);
            }
            return;
        }
        // No row matched the pair, so a new row is inserted.
        Uri uri = resolver().insert(DatabaseProvider.contentUri, values);
        if (uri != null) {
            // parseId reads the new row id from the last path segment of the returned URI.
            config.setId(ContentUris.parseId(uri));
            addCallback.onDataAdded(config);
        } else {
            addCallback.onDataAddFail();
        }
    }

    /**
     * Hands the stored config of the pair to the callback, or reports that none is stored.
     */
    public void load(AovConfig config, DataLoadCallback loadCallback) {
        // A null config skips the query and reports load failure.
        AovConfig stored = config == null ? null : find(config);
        if (stored != null) {
            loadCallback.onDataLoaded(stored);
        } else {
            loadCallback.onDataLoadFail();
        }
    }

    private AovConfig find(AovConfig config) {
        AovConfig stored = null;
        // try-with-resources closes the cursor; a null cursor is allowed and leaves the result
        // null.
        try (Cursor cursor = resolver().query(DatabaseProvider.contentUri, null, PAIR_SELECTION,
                pairArgs(config), "lastUpdateTime DESC")) {
            // Only the first row is read: because of the descending sort, it is the most recently
            // updated config of the pair.
            if (cursor != null && cursor.moveToFirst()) {
                stored = new AovConfig();
                stored.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                stored.setLeftAddress(cursor.getString(cursor.getColumnIndexOrThrow("leftMac")));
                stored.setRightAddress(cursor.getString(cursor.getColumnIndexOrThrow("rightMac")));
                stored.setAovType(cursor.getInt(cursor.getColumnIndexOrThrow("aovconfig")));
                // Any value other than 1 reads as disabled, which matches store writing 1 or 0.
                stored.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1);
                stored.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdateTime")));
            }
        } catch (Exception e) {
            // Exceptions from the query or the column lookups are logged and not rethrown, so
            // store and load never see them.
            TormeVanLog.logErrorWithThrowable(TAG, "find " + config, e);
        }
        return stored;
    }
}
