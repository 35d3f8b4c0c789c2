/*
 * Maps RecycleBinQianNote to the RECYCLE_BIN_QIAN_NOTE table for greenDAO. createTable and
 * dropTable manage the schema. On writes, bindValues fills statement parameters 1 to 12; on reads,
 * readEntity takes cursor columns offset+0 to offset+11 in the same order. The Properties
 * ordinals, the CREATE TABLE column list, the bind indexes and the cursor offsets must therefore
 * stay aligned. The two FilePath lists pass through FilePathListConverter in both directions, and
 * the autoincrement _id is written back into the entity after each insert.
 */
package com.zhy.qianyan.shorthand.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECYCLE_BIN_QIAN_NOTE".
*/
public class RecycleBinQianNoteDao extends AbstractDao<RecycleBinQianNote, Long> {

    /**
     * This is the same name that createTable and dropTable quote into their SQL.
     */
    public static final String TABLENAME = "RECYCLE_BIN_QIAN_NOTE";

    /**
     * Properties of entity RecycleBinQianNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key. Its column is _id, while every
         * other column is the field name in upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DiaryId = new Property(1, String.class, "diaryId", false, "DIARY_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * Typed as String because the column holds the converter's TEXT output, even though the
         * entity field is List<FilePath>. Query conditions on it compare against that stored text.
         */
        public final static Property Img_path = new Property(3, String.class, "img_path", false, "IMG_PATH");
        public final static Property Feel = new Property(4, int.class, "feel", false, "FEEL");
        public final static Property Feelcolor = new Property(5, String.class, "feelcolor", false, "FEELCOLOR");
        public final static Property Feelmood = new Property(6, int.class, "feelmood", false, "FEELMOOD");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property Weather = new Property(8, int.class, "weather", false, "WEATHER");
        public final static Property Audio_path = new Property(9, String.class, "audio_path", false, "AUDIO_PATH");
        public final static Property Create_time = new Property(10, String.class, "create_time", false, "CREATE_TIME");
        public final static Property DeleteTime = new Property(11, long.class, "deleteTime", false, "DELETE_TIME");
    }

    /**
     * There is one converter per list column. Each turns a List<FilePath> into a string for
     * binding and turns the stored string back into a list when reading.
     */
    private final FilePathListConverter img_pathConverter = new FilePathListConverter();
    private final FilePathListConverter audio_pathConverter = new FilePathListConverter();


    public RecycleBinQianNoteDao(DaoConfig config) {
        super(config);
    }
    
    public RecycleBinQianNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left as it is, even if its columns
        // differ. When it is false, creating a table that already exists fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the four primitive-backed columns (FEEL, FEELMOOD, WEATHER, DELETE_TIME) are NOT
        // NULL, and bindValues always binds them. AUTOINCREMENT stops SQLite from reusing the id
        // of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"RECYCLE_BIN_QIAN_NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DIARY_ID\" TEXT," + // 1: diaryId
                "\"CONTENT\" TEXT," + // 2: content
                "\"IMG_PATH\" TEXT," + // 3: img_path
                "\"FEEL\" INTEGER NOT NULL ," + // 4: feel
                "\"FEELCOLOR\" TEXT," + // 5: feelcolor
                "\"FEELMOOD\" INTEGER NOT NULL ," + // 6: feelmood
                "\"ADDRESS\" TEXT," + // 7: address
                "\"WEATHER\" INTEGER NOT NULL ," + // 8: weather
                "\"AUDIO_PATH\" TEXT," + // 9: audio_path
                "\"CREATE_TIME\" TEXT," + // 10: create_time
                "\"DELETE_TIME\" INTEGER NOT NULL );"); // 11: deleteTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECYCLE_BIN_QIAN_NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecycleBinQianNote entity) {
        // Clearing first means any parameter skipped below for a null value is bound as NULL, not
        // left holding a value from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next autoincrement
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String diaryId = entity.getDiaryId();
        if (diaryId != null) {
            stmt.bindString(2, diaryId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        List<FilePath> img_path = entity.getImg_path();
        // A null list leaves IMG_PATH as NULL. A non-null list, even an empty one, is bound as
        // whatever string the converter produces for it.
        if (img_path != null) {
            stmt.bindString(4, img_pathConverter.convertToDatabaseValue(img_path));
        }
        // Primitive fields need no null check. An unset value binds 0, which satisfies the NOT
        // NULL column.
        stmt.bindLong(5, entity.getFeel());
 
        String feelcolor = entity.getFeelcolor();
        if (feelcolor != null) {
            stmt.bindString(6, feelcolor);
        }
        stmt.bindLong(7, entity.getFeelmood());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
        stmt.bindLong(9, entity.getWeather());
 
        List<FilePath> audio_path = entity.getAudio_path();
        if (audio_path != null) {
            stmt.bindString(10, audio_pathConverter.convertToDatabaseValue(audio_path));
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(11, create_time);
        }
        stmt.bindLong(12, entity.getDeleteTime());
    }

    /**
     * Performs the same binding as the DatabaseStatement overload above, but on an android
     * SQLiteStatement. A change to either overload's parameter order has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecycleBinQianNote entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String diaryId = entity.getDiaryId();
        if (diaryId != null) {
            stmt.bindString(2, diaryId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        List<FilePath> img_path = entity.getImg_path();
        if (img_path != null) {
            stmt.bindString(4, img_pathConverter.convertToDatabaseValue(img_path));
        }
        stmt.bindLong(5, entity.getFeel());
 
        String feelcolor = entity.getFeelcolor();
        if (feelcolor != null) {
            stmt.bindString(6, feelcolor);
        }
        stmt.bindLong(7, entity.getFeelmood());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
        stmt.bindLong(9, entity.getWeather());
 
        List<FilePath> audio_path = entity.getAudio_path();
        if (audio_path != null) {
            stmt.bindString(10, audio_pathConverter.convertToDatabaseValue(audio_path));
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(11, create_time);
        }
        stmt.bindLong(12, entity.getDeleteTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in a wider cursor. Column offset+0 is
        // _id, and NULL maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecycleBinQianNote readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull so that NULL becomes null. The int and long
        // columns are read directly because their columns are NOT NULL.
        RecycleBinQianNote entity = new RecycleBinQianNote( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // diaryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : img_pathConverter.convertToEntityProperty(cursor.getString(offset + 3)), // img_path
            cursor.getInt(offset + 4), // feel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // feelcolor
            cursor.getInt(offset + 6), // feelmood
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address
            cursor.getInt(offset + 8), // weather
            cursor.isNull(offset + 9) ? null : audio_pathConverter.convertToEntityProperty(cursor.getString(offset + 9)), // audio_path
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // create_time
            cursor.getLong(offset + 11) // deleteTime
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column order and null handling as the
     * constructor form above.
     */
    @Override
    public void readEntity(Cursor cursor, RecycleBinQianNote entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDiaryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The path list is decoded from the stored TEXT by the converter. A NULL column sets the
        // field to null.
        entity.setImg_path(cursor.isNull(offset + 3) ? null : img_pathConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setFeel(cursor.getInt(offset + 4));
        entity.setFeelcolor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFeelmood(cursor.getInt(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWeather(cursor.getInt(offset + 8));
        entity.setAudio_path(cursor.isNull(offset + 9) ? null : audio_pathConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setCreate_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDeleteTime(cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecycleBinQianNote entity, long rowId) {
        // The key is the auto-increment row id, so the new row id becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecycleBinQianNote entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecycleBinQianNote entity) {
        // Unlike getKey, this needs a non-null entity. It returns false while the id is still
        // unset, for example before the first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
