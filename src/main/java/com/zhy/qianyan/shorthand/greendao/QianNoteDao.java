/*
 * Maps QianNote to the QIAN_NOTE SQLite table for greenDAO's AbstractDao. Properties fixes each
 * field's ordinal, and createTable, both bindValues overloads and both readEntity methods follow
 * that same order: bind parameter n holds ordinal n-1, which is read from cursor column
 * offset+ordinal. Text fields are bound only when non-null and int fields are always bound, while
 * the image and audio lists pass through FilePathListConverter to and from TEXT. The key is the
 * text sd_id, so SQLite rowids play no part in identity.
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
 * DAO for table "QIAN_NOTE".
*/
public class QianNoteDao extends AbstractDao<QianNote, String> {

    public static final String TABLENAME = "QIAN_NOTE";

    /**
     * Properties of entity QianNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor column after offset and one below the bind index, so
         * reordering here means changing createTable, bindValues and readEntity together. Img_path
         * and Audio_path are typed String because their columns hold the converter's text, not the
         * list.
         */
        public final static Property Sd_id = new Property(0, String.class, "sd_id", true, "SD_ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Img_path = new Property(2, String.class, "img_path", false, "IMG_PATH");
        public final static Property Feel = new Property(3, int.class, "feel", false, "FEEL");
        public final static Property Feelcolor = new Property(4, String.class, "feelcolor", false, "FEELCOLOR");
        public final static Property Feelmood = new Property(5, int.class, "feelmood", false, "FEELMOOD");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property Weather = new Property(7, int.class, "weather", false, "WEATHER");
        public final static Property Audio_path = new Property(8, String.class, "audio_path", false, "AUDIO_PATH");
        public final static Property Md5 = new Property(9, String.class, "md5", false, "MD5");
        public final static Property Create_time = new Property(10, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Push_time = new Property(11, String.class, "push_time", false, "PUSH_TIME");
        public final static Property Note_state = new Property(12, int.class, "note_state", false, "NOTE_STATE");
    }

    /**
     * One converter per list column: convertToDatabaseValue turns a FilePath list into the stored
     * TEXT, and convertToEntityProperty turns that text back into a list.
     */
    private final FilePathListConverter img_pathConverter = new FilePathListConverter();
    private final FilePathListConverter audio_pathConverter = new FilePathListConverter();


    public QianNoteDao(DaoConfig config) {
        super(config);
    }
    
    public QianNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so old rows and
        // columns stay as they were.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the key and the int fields are NOT NULL; every other column accepts the NULL that
        // bindValues leaves for a null field.
        db.execSQL("CREATE TABLE " + constraint + "\"QIAN_NOTE\" (" + //
                "\"SD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sd_id
                "\"CONTENT\" TEXT," + // 1: content
                "\"IMG_PATH\" TEXT," + // 2: img_path
                "\"FEEL\" INTEGER NOT NULL ," + // 3: feel
                "\"FEELCOLOR\" TEXT," + // 4: feelcolor
                "\"FEELMOOD\" INTEGER NOT NULL ," + // 5: feelmood
                "\"ADDRESS\" TEXT," + // 6: address
                "\"WEATHER\" INTEGER NOT NULL ," + // 7: weather
                "\"AUDIO_PATH\" TEXT," + // 8: audio_path
                "\"MD5\" TEXT," + // 9: md5
                "\"CREATE_TIME\" TEXT," + // 10: create_time
                "\"PUSH_TIME\" TEXT," + // 11: push_time
                "\"NOTE_STATE\" INTEGER NOT NULL );"); // 12: note_state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QIAN_NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QianNote entity) {
        // Needed because null fields are skipped rather than bound. Without clearing, a reused
        // statement would keep the previous entity's value at that index instead of NULL.
        stmt.clearBindings();
 
        String sd_id = entity.getSd_id();
        if (sd_id != null) {
            // A null sd_id leaves parameter 1 unbound, and the NOT NULL primary key then rejects
            // the row.
            stmt.bindString(1, sd_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        List<FilePath> img_path = entity.getImg_path();
        if (img_path != null) {
            // A null list leaves the column NULL. An empty list still goes through the converter
            // and is stored as whatever text it produces.
            stmt.bindString(3, img_pathConverter.convertToDatabaseValue(img_path));
        }
        // int fields are bound unconditionally, so feel, feelmood, weather and note_state are
        // always written, as 0 when never set.
        stmt.bindLong(4, entity.getFeel());
 
        String feelcolor = entity.getFeelcolor();
        if (feelcolor != null) {
            stmt.bindString(5, feelcolor);
        }
        stmt.bindLong(6, entity.getFeelmood());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
        stmt.bindLong(8, entity.getWeather());
 
        List<FilePath> audio_path = entity.getAudio_path();
        if (audio_path != null) {
            stmt.bindString(9, audio_pathConverter.convertToDatabaseValue(audio_path));
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(10, md5);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(11, create_time);
        }
 
        String push_time = entity.getPush_time();
        if (push_time != null) {
            stmt.bindString(12, push_time);
        }
        stmt.bindLong(13, entity.getNote_state());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QianNote entity) {
        // Same bindings for Android's SQLiteStatement. Keep it identical to the DatabaseStatement
        // overload above, or rows will differ depending on which statement type writes them.
        stmt.clearBindings();
 
        String sd_id = entity.getSd_id();
        if (sd_id != null) {
            stmt.bindString(1, sd_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        List<FilePath> img_path = entity.getImg_path();
        if (img_path != null) {
            stmt.bindString(3, img_pathConverter.convertToDatabaseValue(img_path));
        }
        stmt.bindLong(4, entity.getFeel());
 
        String feelcolor = entity.getFeelcolor();
        if (feelcolor != null) {
            stmt.bindString(5, feelcolor);
        }
        stmt.bindLong(6, entity.getFeelmood());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
        stmt.bindLong(8, entity.getWeather());
 
        List<FilePath> audio_path = entity.getAudio_path();
        if (audio_path != null) {
            stmt.bindString(9, audio_pathConverter.convertToDatabaseValue(audio_path));
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(10, md5);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(11, create_time);
        }
 
        String push_time = entity.getPush_time();
        if (push_time != null) {
            stmt.bindString(12, push_time);
        }
        stmt.bindLong(13, entity.getNote_state());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row; a NULL value reads as a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QianNote readEntity(Cursor cursor, int offset) {
        // offset lets the entity's 13 columns start anywhere in the row. A NULL text column gives
        // a null field and a NULL list column gives a null list, replacing QianNote's "" and
        // empty-list defaults.
        QianNote entity = new QianNote( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sd_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : img_pathConverter.convertToEntityProperty(cursor.getString(offset + 2)), // img_path
            cursor.getInt(offset + 3), // feel
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // feelcolor
            cursor.getInt(offset + 5), // feelmood
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.getInt(offset + 7), // weather
            cursor.isNull(offset + 8) ? null : audio_pathConverter.convertToEntityProperty(cursor.getString(offset + 8)), // audio_path
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // md5
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // create_time
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // push_time
            cursor.getInt(offset + 12) // note_state
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QianNote entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping. isPlay and
        // isDefault have no column and keep their current values.
        entity.setSd_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImg_path(cursor.isNull(offset + 2) ? null : img_pathConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setFeel(cursor.getInt(offset + 3));
        entity.setFeelcolor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFeelmood(cursor.getInt(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeather(cursor.getInt(offset + 7));
        entity.setAudio_path(cursor.isNull(offset + 8) ? null : audio_pathConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setMd5(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreate_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPush_time(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNote_state(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(QianNote entity, long rowId) {
        // The key is the text sd_id the entity already carries, so the generated rowId is ignored
        // and nothing is written back.
        return entity.getSd_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(QianNote entity) {
        if(entity != null) {
            return entity.getSd_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QianNote entity) {
        // An sd_id of "", QianNote's default, counts as a key; only null does not.
        return entity.getSd_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() write existing rows of this table.
        return true;
    }
    
}
