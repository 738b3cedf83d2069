/*
 * Base SQLite helper that opens its database with the context from the tracker configuration
 * singleton. Each table is built from the ordered column map a subclass supplies, behind an
 * autoincrement _id column. Other helpers drop, alter and list tables through sqlite_master, and
 * the count queries return 0 on failure. Count failures are tallied per table; the third failure
 * drops and recreates that table, discarding its rows, and resets the tally.
 */
package storage.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import collection.MapHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SqliteTableHelper extends SQLiteOpenHelper {

    protected File databasePath;
    protected Context context;
    /**
     * Keyed by table name; each value counts count-query failures since that table was last
     * recreated, and a successful query never lowers it.
     */
    private Map<String, Integer> tableErrorCounts = new ConcurrentHashMap<>();

    private static final String logTag = RuleUtil.genTag(SqliteTableHelper.class);

    /**
     * 辅助类初始化
     *
     * @param dbName    数据库名
     * @param version   版本号
     */
    public SqliteTableHelper(String dbName, int version){
        this(dbName, null, version);
    }

    /**
     * 辅助类初始化
     *
     * @param dbName    数据库名
     * @param factory   数据库游标
     */
    public SqliteTableHelper(String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        // Both the superclass and the fields take the context from the tracker configuration, so
        // it must be available before any subclass is constructed, or getDatabasePath fails on
        // null.
        super(TrackerConfigImpl.getInstance().getContext(), dbName, factory, version);
        context = TrackerConfigImpl.getInstance().getContext();
        databasePath = context.getDatabasePath(dbName);
    }

    /**
     * 填充数据库字段内容
     *
     * @return key:字段名称， value:字段所对应的数据库类型
     */
    protected abstract LinkedHashMap<String, String> getColumnDefinitions();

    /**
     * 构建完整的表名
     *
     * @param tableName 表名
     * @return 返回建立的表名
     */
    protected abstract String resolveTableName(String tableName);

    /**
     * Leaves the column list open; createTable appends each further column after a comma and then
     * the closing parenthesis.
     */
    private StringBuilder buildCreateTableSql(String tableName) {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(")
                .append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    /**
     * Both hooks are empty, so nothing is created on first open or changed on a version upgrade;
     * tables exist only through explicit createTable or appendColumn calls.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {}

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {}

    /**
     * Synchronized so that concurrent failures on one table update the tally in order. A missing
     * tally counts as 1; a tally of 2 becomes 3, the table is dropped and recreated, and 0 is
     * stored.
     */
    private synchronized void recreateTableOnRepeatedError(SQLiteDatabase db, String tableName) {
        try {
            if (tableErrorCounts == null) {
                tableErrorCounts = new ConcurrentHashMap<>();
            }
            Integer count = MapHelper.get(tableErrorCounts, tableName);
            int value;

            value = count == null ? 1 : count + 1;
            if (value >= 3) {
                LogUtil.e(logTag, "delete and create table");
                dropTable(db, tableName);
                createTable(db, tableName);
                value = 0;
            }
            tableErrorCounts.put(tableName, value);
        } catch (Exception e) {
            // If recreation throws, the put is skipped and the tally keeps its earlier value.
            LogUtil.e(logTag, "checkError failed ", e);
        }
    }

    /**
     * Drops every table listed in sqlite_master except sqlite_sequence, which SQLite maintains for
     * AUTOINCREMENT. A failing query propagates to the caller, while each single drop logs its own
     * failure.
     */
    protected void dropAllTables(SQLiteDatabase db) {
        final String tableSelect = "type =? AND name != ?";
        Cursor cursor = null;

        try {
            LogUtil.i(logTag, "dropDb " + getClass().getName());

            cursor = db.query("sqlite_master",
                    new String[]{"name"}, tableSelect, new String[]{
                            "table", "sqlite_sequence"}, null, null, null);
            if (cursor == null) {
                return;
            }

            String tableToDrop;
            while (cursor.moveToNext()) {
                tableToDrop = cursor.getString(0);
                dropTable(db, tableToDrop);
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Adds one column with ALTER TABLE; an error, such as the column already existing, is logged
     * and ignored, so repeating the call only logs.
     */
    protected void appendColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
        String sql;

        try {
            sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(logTag, "appendColumn error!! ", e);
        }
    }

    /**
     * Same as appendColumn plus a DEFAULT clause whose value is inserted as given, so a text
     * default must carry its own quotes, for example 'none'.
     */
    protected void appendColumnWithDefault(SQLiteDatabase db, String tableName, String columnName, String type, String defaultValue) {
        String sql;

        try {
            sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type + " DEFAULT " + defaultValue;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(logTag, "appendColumn error!! ", e);
        }
    }

    /**
     * Always drops an existing table of that name first, discarding its rows. With an empty column
     * map it returns after the drop and no table is left. For table t with columns name TEXT and
     * ts INTEGER it runs CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,name
     * TEXT,ts INTEGER);
     */
    protected void createTable(SQLiteDatabase dbInstance, String tableName) {
        LogUtil.d(logTag, "createTable: " + tableName);
        dbInstance.execSQL("DROP TABLE IF EXISTS " + tableName);

        LinkedHashMap<String, String> columnDefinitions = getColumnDefinitions();
        if (columnDefinitions.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, String>> entriesConstraints = columnDefinitions.entrySet().iterator();
        StringBuilder createTableBuilder = buildCreateTableSql(tableName);

        while (entriesConstraints.hasNext()) {
            Map.Entry<String, String> mapEntry = entriesConstraints.next();
            createTableBuilder.append(",");
            createTableBuilder.append(mapEntry.getKey());
            createTableBuilder.append(" ");
            createTableBuilder.append(mapEntry.getValue());
        }
        createTableBuilder.append(");");
        dbInstance.execSQL(createTableBuilder.toString());

    }

    /**
     * Failures are logged and not rethrown, so callers cannot tell whether the table was removed.
     */
    public void dropTable(SQLiteDatabase dbInstance, String tableName) {
        try {
            String dropTableStr = "DROP TABLE IF EXISTS " + tableName;
            dbInstance.execSQL(dropTableStr);
            LogUtil.d(logTag, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(logTag, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Collects table names that start with the given prefix. It returns null for a null database,
     * when sqlite_master lists no tables or when the query fails, and an empty list when tables
     * exist but none match.
     */
    public List<String> getAllTableNames(SQLiteDatabase dbInstance, String tableNames) {
        Cursor cursor = null;
        List<String> tables = null;
        if (null == dbInstance) {
            return tables;
        }

        try {
            cursor = dbInstance.query("sqlite_master", new String[]{"name"}, " type =? ", new String[]{"table"}, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return tables;
            }

            tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name.startsWith(tableNames)) {
                    tables.add(name);
                }
            }
            return tables;
        } catch (Exception e) {
            LogUtil.e(logTag, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Returns 0 for a null database, an empty result or any query failure, such as a missing
     * table; a failure also counts toward recreating the table.
     */
    protected int getRowCount(SQLiteDatabase dbInstance, String tableName) {
        if (dbInstance == null) {
            return 0;
        }

        Cursor cursor = null;
        try {
            cursor = dbInstance.query(tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(logTag, "get count error from " + tableName + ", " + e.getMessage());
            recreateTableOnRepeatedError(dbInstance, tableName);
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Counts only rows with a positive delay_time, so the table needs that column; without it the
     * query fails, returns 0 and counts toward recreation like any other error.
     */
    protected int getDelayedCount(SQLiteDatabase dbInstance, String tableName) {
        if (dbInstance == null) {
            return 0;
        }

        Cursor cursor = null;
        try {
            cursor = dbInstance.query(tableName, new String[]{"COUNT(*)"}, "delay_time > 0", null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(logTag, "get reguCount error from " + tableName + ", " + e.getMessage());
            recreateTableOnRepeatedError(dbInstance, tableName);
            return 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    /**
     * Trims the name before matching it in sqlite_master; a null name, a null database or any
     * query error gives false.
     */
    public boolean isTableExist(SQLiteDatabase dbInstance, String tableName) {
        if (tableName == null) {
            return false;
        }

        if (null == dbInstance) {
            return false;
        }

        Cursor cur = null;
        boolean isExist = false;

        try {
            cur = dbInstance.query("sqlite_master", new String[]{"COUNT(*)"}, " type =? and name = ? ", new String[]{"table", tableName.trim()}, null, null, null);

            if (cur.moveToNext()) {
                int count = cur.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }

        } catch (Exception e) {
            LogUtil.e(logTag, "isTableExist error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cur);
        }

        return isExist;
    }
}
