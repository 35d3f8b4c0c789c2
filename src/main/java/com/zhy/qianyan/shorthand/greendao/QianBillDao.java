/*
 * Maps QianBill objects to rows of the QIAN_BILL table through greenDAO's AbstractDao, keyed by
 * the bill id string that the entity itself carries. createTable and dropTable run the DDL,
 * bindValues copies the eleven fields into statement parameters 1 to 11, and readKey and
 * readEntity read them back from a cursor starting at a given column offset. Four things must
 * agree whenever a column is added or reordered: the Properties ordinals, the CREATE TABLE column
 * order, the bind indices and the cursor offsets. Each bind index is the property ordinal plus
 * one, and each cursor column is the offset plus the ordinal.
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
 * DAO for table "QIAN_BILL".
*/
public class QianBillDao extends AbstractDao<QianBill, String> {

    public static final String TABLENAME = "QIAN_BILL";

    /**
     * Properties of entity QianBill.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 give each column's position in the table and in the cursor. Bill_id is
         * the only property flagged as primary key, which matches the String key type of this DAO.
         */
        public final static Property Bill_id = new Property(0, String.class, "bill_id", true, "BILL_ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        /**
         * Primitive int and long properties map to INTEGER NOT NULL columns. String properties map
         * to nullable TEXT columns, except the key.
         */
        public final static Property Pay_type = new Property(2, int.class, "pay_type", false, "PAY_TYPE");
        public final static Property Bill_type = new Property(3, int.class, "bill_type", false, "BILL_TYPE");
        public final static Property Amount = new Property(4, long.class, "amount", false, "AMOUNT");
        public final static Property Bill_time = new Property(5, long.class, "bill_time", false, "BILL_TIME");
        public final static Property Bill_time_year_month = new Property(6, String.class, "bill_time_year_month", false, "BILL_TIME_YEAR_MONTH");
        public final static Property Bill_time_year_month_day = new Property(7, String.class, "bill_time_year_month_day", false, "BILL_TIME_YEAR_MONTH_DAY");
        public final static Property Create_time = new Property(8, long.class, "create_time", false, "CREATE_TIME");
        public final static Property Push_time = new Property(9, long.class, "push_time", false, "PUSH_TIME");
        public final static Property Bill_state = new Property(10, int.class, "bill_state", false, "BILL_STATE");
    }


    public QianBillDao(DaoConfig config) {
        super(config);
    }
    
    public QianBillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing. With false, SQLite raises an error instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BILL_ID is a TEXT primary key, so SQLite does not assign it. Inserting a row whose key
        // parameter is left NULL violates the NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"QIAN_BILL\" (" + //
                "\"BILL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bill_id
                "\"CONTENT\" TEXT," + // 1: content
                "\"PAY_TYPE\" INTEGER NOT NULL ," + // 2: pay_type
                "\"BILL_TYPE\" INTEGER NOT NULL ," + // 3: bill_type
                "\"AMOUNT\" INTEGER NOT NULL ," + // 4: amount
                "\"BILL_TIME\" INTEGER NOT NULL ," + // 5: bill_time
                "\"BILL_TIME_YEAR_MONTH\" TEXT," + // 6: bill_time_year_month
                "\"BILL_TIME_YEAR_MONTH_DAY\" TEXT," + // 7: bill_time_year_month_day
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 8: create_time
                "\"PUSH_TIME\" INTEGER NOT NULL ," + // 9: push_time
                "\"BILL_STATE\" INTEGER NOT NULL );"); // 10: bill_state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QIAN_BILL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QianBill entity) {
        // Clearing is required because null strings are skipped rather than bound. After clearing,
        // a skipped slot is NULL. Without it, a reused statement would keep the previous entity's
        // value. For example, a bill with content "a" followed by one with null content would
        // store "a" twice.
        stmt.clearBindings();
 
        String bill_id = entity.getBill_id();
        // A null bill id leaves parameter 1 NULL, which the NOT NULL primary key rejects on
        // insert.
        if (bill_id != null) {
            stmt.bindString(1, bill_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        // The int fields widen to long for bindLong. SQLite stores all of them as INTEGER.
        stmt.bindLong(3, entity.getPay_type());
        stmt.bindLong(4, entity.getBill_type());
        stmt.bindLong(5, entity.getAmount());
        stmt.bindLong(6, entity.getBill_time());
 
        String bill_time_year_month = entity.getBill_time_year_month();
        if (bill_time_year_month != null) {
            stmt.bindString(7, bill_time_year_month);
        }
 
        String bill_time_year_month_day = entity.getBill_time_year_month_day();
        if (bill_time_year_month_day != null) {
            stmt.bindString(8, bill_time_year_month_day);
        }
        stmt.bindLong(9, entity.getCreate_time());
        stmt.bindLong(10, entity.getPush_time());
        stmt.bindLong(11, entity.getBill_state());
    }

    /**
     * Performs the same bindings as the DatabaseStatement overload for the plain Android statement
     * type. Both must change together, or the two insert paths would write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QianBill entity) {
        stmt.clearBindings();
 
        String bill_id = entity.getBill_id();
        if (bill_id != null) {
            stmt.bindString(1, bill_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        stmt.bindLong(3, entity.getPay_type());
        stmt.bindLong(4, entity.getBill_type());
        stmt.bindLong(5, entity.getAmount());
        stmt.bindLong(6, entity.getBill_time());
 
        String bill_time_year_month = entity.getBill_time_year_month();
        if (bill_time_year_month != null) {
            stmt.bindString(7, bill_time_year_month);
        }
 
        String bill_time_year_month_day = entity.getBill_time_year_month_day();
        if (bill_time_year_month_day != null) {
            stmt.bindString(8, bill_time_year_month_day);
        }
        stmt.bindLong(9, entity.getCreate_time());
        stmt.bindLong(10, entity.getPush_time());
        stmt.bindLong(11, entity.getBill_state());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0. A NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QianBill readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which is the column order. Swapping
        // two same-typed arguments, such as pay_type and bill_type, would compile but load the
        // values into the wrong fields.
        QianBill entity = new QianBill( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bill_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.getInt(offset + 2), // pay_type
            cursor.getInt(offset + 3), // bill_type
            cursor.getLong(offset + 4), // amount
            cursor.getLong(offset + 5), // bill_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bill_time_year_month
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bill_time_year_month_day
            cursor.getLong(offset + 8), // create_time
            cursor.getLong(offset + 9), // push_time
            cursor.getInt(offset + 10) // bill_state
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QianBill entity, int offset) {
        // Overwrites every field of an existing instance, the key included, so a reused object
        // fully reflects the current row.
        entity.setBill_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPay_type(cursor.getInt(offset + 2));
        entity.setBill_type(cursor.getInt(offset + 3));
        entity.setAmount(cursor.getLong(offset + 4));
        entity.setBill_time(cursor.getLong(offset + 5));
        entity.setBill_time_year_month(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBill_time_year_month_day(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreate_time(cursor.getLong(offset + 8));
        entity.setPush_time(cursor.getLong(offset + 9));
        entity.setBill_state(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(QianBill entity, long rowId) {
        // The rowId from the insert is ignored. The key is the bill id string already set on the
        // entity, not SQLite's row id.
        return entity.getBill_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(QianBill entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getBill_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QianBill entity) {
        // Any non-null bill id counts as a key, including the empty string.
        return entity.getBill_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao issue UPDATE statements for existing QianBill rows.
        return true;
    }
    
}
