package com.zhy.qianyan.shorthand.greendao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库升级迁移：保存旧表数据 -> 重建所有表 -> 拷回新旧表共有的列
 * <p>
 * Table and column names come from the DAO schema and from SQLite's own catalog; no user value is
 * ever concatenated into SQL.
 */
public final class MigrationHelper {

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
            Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // 1. Copy every existing table into a temporary table (no indexes are copied along).
        List<String> savedTables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (!tableExists(db, table)) {
                continue; // table is new in this version: nothing to keep
            }
            String temp = table + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS temp." + quote(temp));
            db.execSQL("CREATE TEMPORARY TABLE " + quote(temp) + " AS SELECT * FROM main." + quote(table));
            savedTables.add(table);
        }

        // 2. Rebuild every table with the current schema.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        // 3. Copy back the columns both versions share, then drop the temporary tables.
        for (String table : savedTables) {
            String temp = table + TEMP_SUFFIX;
            Map<String, String> oldColumns = columns(db, "temp", temp);
            Map<String, String> newColumns = columns(db, "main", table);
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            for (Map.Entry<String, String> column : newColumns.entrySet()) {
                String name = column.getKey();
                String fill = column.getValue(); // non-null only for NOT NULL columns without DEFAULT
                String value;
                if (oldColumns.containsKey(name)) {
                    value = fill == null ? quote(name) : "COALESCE(" + quote(name) + "," + fill + ")";
                } else if (fill != null) {
                    value = fill; // new NOT NULL column: fill with a type-appropriate constant
                } else {
                    continue; // nullable or defaulted new column: leave it to SQLite
                }
                if (into.length() > 0) {
                    into.append(',');
                    select.append(',');
                }
                into.append(quote(name));
                select.append(value);
            }
            if (into.length() > 0) {
                db.execSQL("INSERT INTO main." + quote(table) + " (" + into + ") SELECT " + select
                        + " FROM temp." + quote(temp));
            }
            db.execSQL("DROP TABLE IF EXISTS temp." + quote(temp));
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Column name -> constant to use for a NOT NULL, non-key column without DEFAULT (null for any
     * other column), in table order.
     */
    private static Map<String, String> columns(Database db, String schema, String table) {
        Map<String, String> result = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("PRAGMA " + schema + ".table_info(" + quote(table) + ")", null);
        try {
            int nameIdx = cursor.getColumnIndex("name");
            int typeIdx = cursor.getColumnIndex("type");
            int notNullIdx = cursor.getColumnIndex("notnull");
            int defaultIdx = cursor.getColumnIndex("dflt_value");
            int pkIdx = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                boolean needsFill = cursor.getInt(notNullIdx) != 0 && cursor.isNull(defaultIdx)
                        && cursor.getInt(pkIdx) == 0;
                String type = cursor.isNull(typeIdx) ? "" : cursor.getString(typeIdx);
                result.put(cursor.getString(nameIdx), needsFill ? fillConstant(type) : null);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String fillConstant(String type) {
        String t = type.toUpperCase(Locale.ROOT);
        return t.contains("INT") || t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")
                || t.contains("NUM") || t.contains("BOOL") ? "0" : "''";
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
