/*
 * Opens the greenDAO database through DaoMaster.OpenHelper and handles schema upgrades by passing
 * the QianBillDao, QianBillTypeDao, QianNoteDao and RecycleBinQianNoteDao tables to
 * MigrationHelper.migrate.
 */
package com.zhy.qianyan.shorthand.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库升级时通过 MigrationHelper 迁移各表数据
 */
public class QianSQLiteOpenHelper extends DaoMaster.OpenHelper {

    public QianSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read, so every upgrade migrates the same four tables,
        // with callbacks that create or drop all tables through DaoMaster.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, QianBillDao.class, QianBillTypeDao.class, QianNoteDao.class, RecycleBinQianNoteDao.class);
    }
}
