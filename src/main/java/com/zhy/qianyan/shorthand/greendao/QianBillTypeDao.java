/*
 * Maps QianBillType objects to rows of the QIAN_BILL_TYPE table through greenDAO's AbstractDao,
 * keyed by the typeId string. createTable and dropTable run the DDL, bindValues copies the eight
 * fields into statement parameters 1 to 8, and readKey and readEntity read them back from a cursor
 * at a column offset. The Properties ordinals, the CREATE TABLE column order, the bind indices
 * (ordinal plus one) and the cursor columns (offset plus ordinal) must stay aligned. The in-memory
 * selected flag of QianBillType is neither bound nor read here.
 */
package com.zhy.qianyan.shorthand.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QIAN_BILL_TYPE".
*/
public class QianBillTypeDao extends AbstractDao<QianBillType, String> {

    public static final String TABLENAME = "QIAN_BILL_TYPE";

    /**
     * Properties of entity QianBillType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TypeId is the only property flagged as primary key, matching the String key type of this
         * DAO. The ordinals run from 0 to 7 in column order.
         */
        public final static Property TypeId = new Property(0, String.class, "typeId", true, "TYPE_ID");
        public final static Property Type_name = new Property(1, String.class, "type_name", false, "TYPE_NAME");
        public final static Property Icon_url = new Property(2, String.class, "icon_url", false, "ICON_URL");
        public final static Property Icon_res = new Property(3, int.class, "icon_res", false, "ICON_RES");
        public final static Property If_show = new Property(4, int.class, "if_show", false, "IF_SHOW");
        public final static Property Sort = new Property(5, int.class, "sort", false, "SORT");
        public final static Property Create_time = new Property(6, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Back_color = new Property(7, String.class, "back_color", false, "BACK_COLOR");
    }


    public QianBillTypeDao(DaoConfig config) {
        super(config);
    }
    
    public QianBillTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of causing an SQLite
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the three int columns and the key are NOT NULL. CREATE_TIME is stored as TEXT here
        // because the field is a String, unlike the numeric times in QIAN_BILL.
        db.execSQL("CREATE TABLE " + constraint + "\"QIAN_BILL_TYPE\" (" + //
                "\"TYPE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: typeId
                "\"TYPE_NAME\" TEXT," + // 1: type_name
                "\"ICON_URL\" TEXT," + // 2: icon_url
                "\"ICON_RES\" INTEGER NOT NULL ," + // 3: icon_res
                "\"IF_SHOW\" INTEGER NOT NULL ," + // 4: if_show
                "\"SORT\" INTEGER NOT NULL ," + // 5: sort
                "\"CREATE_TIME\" TEXT," + // 6: create_time
                "\"BACK_COLOR\" TEXT);"); // 7: back_color
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QIAN_BILL_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QianBillType entity) {
        // Clearing turns every skipped null string into NULL. Without it, a reused statement would
        // carry over the previous row's value. For example, an icon url bound for one type would
        // be saved again for a following type whose icon url is null.
        stmt.clearBindings();
 
        String typeId = entity.getTypeId();
        if (typeId != null) {
            // A null typeId leaves parameter 1 NULL, which the NOT NULL primary key rejects on
            // insert.
            stmt.bindString(1, typeId);
        }
 
        String type_name = entity.getType_name();
        if (type_name != null) {
            stmt.bindString(2, type_name);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(3, icon_url);
        }
        // The three int fields widen to long for bindLong and are stored as INTEGER.
        stmt.bindLong(4, entity.getIcon_res());
        stmt.bindLong(5, entity.getIf_show());
        stmt.bindLong(6, entity.getSort());
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(7, create_time);
        }
 
        String back_color = entity.getBack_color();
        if (back_color != null) {
            stmt.bindString(8, back_color);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the plain Android statement type. Any column
     * change must be applied to both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QianBillType entity) {
        stmt.clearBindings();
 
        String typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindString(1, typeId);
        }
 
        String type_name = entity.getType_name();
        if (type_name != null) {
            stmt.bindString(2, type_name);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(3, icon_url);
        }
        stmt.bindLong(4, entity.getIcon_res());
        stmt.bindLong(5, entity.getIf_show());
        stmt.bindLong(6, entity.getSort());
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(7, create_time);
        }
 
        String back_color = entity.getBack_color();
        if (back_color != null) {
            stmt.bindString(8, back_color);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0 and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QianBillType readEntity(Cursor cursor, int offset) {
        // The argument order must match the QianBillType constructor. icon_res, if_show and sort
        // are all ints, so swapping any of them would compile but misplace values.
        QianBillType entity = new QianBillType( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // typeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon_url
            cursor.getInt(offset + 3), // icon_res
            cursor.getInt(offset + 4), // if_show
            cursor.getInt(offset + 5), // sort
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // create_time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // back_color
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QianBillType entity, int offset) {
        // Overwrites all eight persisted fields of an existing instance, including typeId. The
        // selected flag keeps whatever value it had.
        entity.setTypeId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon_res(cursor.getInt(offset + 3));
        entity.setIf_show(cursor.getInt(offset + 4));
        entity.setSort(cursor.getInt(offset + 5));
        entity.setCreate_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBack_color(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(QianBillType entity, long rowId) {
        // The rowId from the insert is ignored because the key is the typeId string already on the
        // entity.
        return entity.getTypeId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(QianBillType entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QianBillType entity) {
        // Any non-null typeId, even an empty one, counts as having a key.
        return entity.getTypeId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing QianBillType rows in place.
        return true;
    }
    
}
