/*
 * Exercises the AOV config table of DatabaseProvider in two ways: through ContentResolver insert,
 * query, update and delete calls on contentUri, and through DeviceUtils. Each test registers the
 * provider again in setUp. The helpers build full rows and count the rows that match a selection.
 * The DeviceUtils test stores a new earbud pair and loads it back with left and right swapped. It
 * then stores the loaded copy again and checks that this updates the one row instead of adding a
 * second.
 */
package com.vivo.tormevan.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.voice.DeviceUtils;
import model.AovConfig;

/** The earbud AOV config table, through the provider and through its client DeviceUtils. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under its authority for this test, so resolver calls on
        // contentUri are routed to it.
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.vivo.tormevan.model.provider.DatabaseProvider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a complete row with enabled 1 and lastUpdateTime 1; only the two addresses and the
     * aovconfig type vary.
     */
    private static ContentValues row(String left, String right, int type) {
        ContentValues values = new ContentValues();
        values.put("leftMac", left);
        values.put("rightMac", right);
        values.put("aovconfig", type);
        values.put("enabled", 1);
        values.put("lastUpdateTime", 1L);
        return values;
    }

    /**
     * Counts the rows that match the selection, and all rows when the selection is null.
     * try-with-resources closes the cursor; a null cursor would throw here.
     */
    private int count(String selection, String... args) {
        try (Cursor cursor = resolver.query(DatabaseProvider.contentUri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeleted() {
        // bulkInsert returns the number of rows added, 2 for the two rows here.
        assertEquals(2, resolver.bulkInsert(DatabaseProvider.contentUri,
                new ContentValues[]{row("A", "B", 1), row("C", "D", 2)}));
        // The returned row uri extends contentUri with "/" and the new row's id.
        assertTrue(resolver.insert(DatabaseProvider.contentUri, row("E", "F", 1)).toString()
                .startsWith(DatabaseProvider.contentUri + "/"));
        // A/B and E/F have type 1, C/D has type 2, so two rows match.
        assertEquals(2, count("aovconfig=?", "1"));

        ContentValues change = new ContentValues();
        change.put("aovconfig", 2);
        // Only row A matches. Afterwards A/B and C/D both have type 2 and E/F keeps 1, so the next
        // count is 2.
        assertEquals(1, resolver.update(DatabaseProvider.contentUri, change, "leftMac=?", new String[]{"A"}));
        assertEquals(2, count("aovconfig=?", "2"));

        assertEquals(1, resolver.delete(DatabaseProvider.contentUri, "leftMac=?", new String[]{"C"}));
        // Deleting C leaves A and E: 2 rows in all.
        assertEquals(2, count(null));
        // another path of the authority is not served
        assertNull(resolver.insert(android.net.Uri.parse("content://com.vivo.tormevan.model.provider.DatabaseProvider/other"),
                row("G", "H", 1)));
    }

    @Test
    public void earbudPairConfigIsStoredAndLoadedInEitherOrder() {
        // An enabled pair with type 2 that is not yet in the table.
        AovConfig config = new AovConfig();
        config.setLeftAddress("00:11:22:33:44:01");
        config.setRightAddress("00:11:22:33:44:02");
        config.setAovType(2);
        config.setEnabled(true);
        List<Object> added = new ArrayList<>();
        // Fails the test if store takes the update path for a pair the table has never held.
        DeviceUtils.DataUpdateCallback noUpdate = new DeviceUtils.DataUpdateCallback() {
            @Override
            public void onDataUpdateFail(int i) {
                throw new AssertionError("update of a new pair");
            }

            @Override
            public <T> void onDataUpdated(T t) {
                throw new AssertionError("update of a new pair");
            }
        };
        DeviceUtils.getInstance().store(config, new DeviceUtils.DataAddCallback() {
            @Override
            public <T> void onDataAdded(T t) {
                added.add(t);
            }

            @Override
            public void onDataAddFail() {
            }
        }, noUpdate);
        assertEquals(1, added.size());
        // After the add, the config reports no pending change.
        assertFalse(config.isChanged());

        // the same pair seen with its earbuds the other way round
        AovConfig seen = new AovConfig();
        // Only the swapped addresses are set. load still has to find the stored row, and the copy
        // it returns carries type 2 and enabled true.
        seen.setLeftAddress("00:11:22:33:44:02");
        seen.setRightAddress("00:11:22:33:44:01");
        List<AovConfig> loaded = new ArrayList<>();
        DeviceUtils.getInstance().load(seen, new DeviceUtils.DataLoadCallback() {
            @Override
            public <T> void onDataLoaded(T t) {
                loaded.add((AovConfig) t);
            }

            @Override
            public void onDataLoadFail() {
            }
        });
        assertEquals(1, loaded.size());
        assertEquals(2, loaded.get(0).getAovType());
        assertTrue(loaded.get(0).isEnabled());

        // storing it again updates the row instead of adding one
        loaded.get(0).setEnabled(false);
        // Disabling the loaded copy and storing it again must go through the update callback.
        List<Object> updated = new ArrayList<>();
        DeviceUtils.getInstance().store(loaded.get(0), new DeviceUtils.DataAddCallback() {
            @Override
            public <T> void onDataAdded(T t) {
                // An add here would mean a second row for the same pair.
                throw new AssertionError("second row for one pair");
            }

            @Override
            public void onDataAddFail() {
            }
        }, new DeviceUtils.DataUpdateCallback() {
            @Override
            public void onDataUpdateFail(int i) {
            }

            @Override
            public <T> void onDataUpdated(T t) {
                updated.add(t);
            }
        });
        assertEquals(1, updated.size());
        // Still one row in the table, and that row now has enabled 0.
        assertEquals(1, count(null));
        assertEquals(1, count("enabled=?", "0"));
    }
}
