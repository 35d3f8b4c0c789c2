/*
 * Keeps one process-wide DaoSession over a per-account SQLite file and sends every note, bill,
 * bill-type and recycle-bin operation through it. The file name is the prefix plus the logged-in
 * user id. switchDatabaseIfNecessary closes the old session, renames the anonymous file to the new
 * account's name when that account has no file yet, and then opens a fresh session. All public
 * methods are synchronized on the single instance, so a switch cannot interleave with a query or
 * write. Each method checks mDaoSession first and falls back to a default result (false, null,
 * zero, true for the emptiness checks, an empty list, or no action).
 */
package com.zhy.qianyan.shorthand.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.greendao.DaoMaster;
import com.zhy.qianyan.shorthand.greendao.DaoSession;
import com.zhy.qianyan.shorthand.greendao.QianBill;
import com.zhy.qianyan.shorthand.greendao.QianBillDao;
import com.zhy.qianyan.shorthand.greendao.QianBillType;
import com.zhy.qianyan.shorthand.greendao.QianBillTypeDao;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.greendao.QianNoteDao;
import com.zhy.qianyan.shorthand.greendao.QianSQLiteOpenHelper;
import com.zhy.qianyan.shorthand.greendao.RecycleBinQianNote;
import com.zhy.qianyan.shorthand.greendao.RecycleBinQianNoteDao;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.StringUtils;
import com.zhy.qianyan.shorthand.utils.UserAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * GreenDao数据库操作类的封装
 * 将对记事、记录等数据的操作封装在内
 * 创建时自动切换数据库
 */
public class GreenDaoManager {

    /**
     * Holds the current database file name. It starts empty so the first switch
     * always opens a database.
     */
    private String mCurrentDbName = "";
    /**
     * Session over the currently open file. It is null until the first switch succeeds, and it is
     * set back to null between closing one database and opening the next. Every operation tests it
     * before use.
     */
    private DaoSession mDaoSession;
    /**
     * Lazily created single instance, guarded by the double check in getInstance.
     */
    private static GreenDaoManager mInstance;

    /**
     * Every account's database file starts with this prefix, followed by the user id.
     */
    private static final String DIARY_DB_PREFIX = "qianyansh_";
    /**
     * Name of the anonymous database: the prefix followed by the id 0.
     */
    private static final String DIARY_DB_ANONYMOUS = DIARY_DB_PREFIX + 0;
    /**
     * SQLite keeps its rollback journal beside the database under the database name plus
     * "-journal". That journal has to be renamed along with the data file.
     */
    private static final String DIARY_DB_ANONYMOUS_JOURNAL = DIARY_DB_ANONYMOUS + "-journal";

    /**
     * Creating the instance also opens the database of whoever is logged in at that moment.
     */
    private GreenDaoManager() {
        switchDatabaseIfNecessary();
    }

    /**
     * The first call builds the instance, and with it opens a database. Later calls skip the lock
     * once the field is set.
     */
    public static GreenDaoManager getInstance() {
        if (mInstance == null) {
            synchronized (GreenDaoManager.class) {
                if (mInstance == null) {
                    mInstance = new GreenDaoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 必要时切换数据库表
     */
    public synchronized void switchDatabaseIfNecessary() {
        Context context = MainApplication.mContext;
        // A user id of 42 gives the name "qianyansh_42". Comparing names is how a login change is
        // detected.
        String dbName = DIARY_DB_PREFIX + UserAccount.Companion.getInstance().getLoggedInUserId();
        // When the name has not changed, the open session already points at the right file and is
        // kept.
        if (dbName.equals(mCurrentDbName)) {
            return;
        }
        //关闭上一次的DaoSession、SQLiteDatabase
        if (mDaoSession != null) {
            Database db = mDaoSession.getDatabase();
            if (db != null) {
                // The old database is closed before any rename, so the file is not held open while
                // it is moved.
                db.close();
            }
            mDaoSession = null;
        }
        // Data written while anonymous moves to the account that logs in next, unless that account
        // already has a database: that one is opened and the anonymous file stays as it is. The early
        // return above means this never runs for anonymous to anonymous.
        if (DIARY_DB_ANONYMOUS.equals(mCurrentDbName) && !context.getDatabasePath(dbName).exists()) {
            //如果上一次的账号是匿名用户，将匿名数据库（及其日志）修改为用户账号数据库（及其日志）
            File sourceDiary = context.getDatabasePath(DIARY_DB_ANONYMOUS);
            File targetDiary = context.getDatabasePath(dbName);
            if (sourceDiary.renameTo(targetDiary)) {
                // The journal lives in the same directory as the database. It is moved only after
                // the main file was renamed, so a failed main rename leaves both files in place.
                File sourceDiaryJournal = new File(sourceDiary.getParentFile(), DIARY_DB_ANONYMOUS_JOURNAL);
                File targetDiaryJournal = new File(sourceDiary.getParentFile(), dbName + "-journal");
                if (sourceDiaryJournal.exists()) {
                    // The result of the journal rename is not checked; the name switch below
                    // happens either way.
                    sourceDiaryJournal.renameTo(targetDiaryJournal);
                }
                mCurrentDbName = dbName;
                LogUtil.d("switch diary list success: [anonymous -> " + dbName + "]");
            } else {
                // On failure mCurrentDbName keeps the anonymous name. The next call therefore sees
                // a different name again and retries the move.
                LogUtil.d("switch diary list failed: [anonymous -> " + dbName + "]");
            }
        } else {
            // Covers a switch between two accounts, and a switch into an account whose file
            // already exists. Only the name changes; the previous file is left on disk untouched.
            mCurrentDbName = dbName;
        }
        // Opens whichever name mCurrentDbName ended with, which may still be the anonymous file.
        QianSQLiteOpenHelper helper = new QianSQLiteOpenHelper(MainApplication.mContext, mCurrentDbName, null);
        // A new helper is built on every switch, and its writable database backs the new DaoMaster
        // session.
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    //塞入数据

    /**
     * 插入记事，返回值表示是否插入成功
     */
    public synchronized boolean insertQianNote(QianNote note) {
        // Success means a session exists and the returned row id is not -1. Unlike the update
        // methods there is no try/catch, so any exception from the session reaches the caller.
        return mDaoSession != null && -1 != mDaoSession.insert(note);
    }

    /**
     * 插入账单，返回值表示是否插入成功
     */
    public synchronized boolean insertQianBill(QianBill bill) {
        return mDaoSession != null && -1 != mDaoSession.insert(bill);
    }

    /**
     * 插入账单类型，返回值表示是否插入成功
     */
    public synchronized boolean insertQianBillType(QianBillType type) {
        return mDaoSession != null && -1 != mDaoSession.insert(type);
    }

    /**
     * 插入回收站的记事记录
     */
    public synchronized boolean insertRecycleBinQianNote(RecycleBinQianNote recycleBinQianNote) {
        return mDaoSession != null && -1 != mDaoSession.insert(recycleBinQianNote);
    }

    //删除数据

    /**
     * 根据云id删除记事
     */
    public synchronized void deleteQianNote(String sdId) {
        if (mDaoSession != null) {
            //单个删除
            QianNoteDao qianNoteDao = mDaoSession.getQianNoteDao();
            // The sd id is used as the primary key. A key with no row deletes nothing.
            qianNoteDao.deleteByKey(sdId);
        }
    }

    /**
     * 根据云id删除账单
     */
    public synchronized void deleteQianBill(String billId) {
        if (mDaoSession != null) {
            //单个删除
            QianBillDao qianBillDao = mDaoSession.getQianBillDao();
            // The bill id is used as the primary key. A missing key is a no-op.
            qianBillDao.deleteByKey(billId);
        }
    }

    /**
     * 根据id删除回收站项
     */
    public synchronized void deleteRecycleBinQianNote(long id) {
        if (mDaoSession != null) {
            //单个删除
            RecycleBinQianNoteDao recycleBinQianNoteDao = mDaoSession.getRecycleBinQianNoteDao();
            // Deletes by the numeric id used as the recycle-bin key.
            recycleBinQianNoteDao.deleteByKey(id);
        }
    }

    /**
     * 删除所有用户记事，返回值表示是否删除成功
     */
    public synchronized boolean deleteUserQianNote() {
        if (mDaoSession != null) {
            QianNoteDao qianNoteDao = mDaoSession.getQianNoteDao();
            // Removes every note row whatever its sync state. The true result only means a session
            // was open.
            qianNoteDao.deleteAll();
            return true;
        }
        return false;
    }

    /**
     * 删除所有用户账单，返回值表示是否删除成功
     */
    public synchronized boolean deleteUserQianBill() {
        if (mDaoSession != null) {
            QianBillDao qianBillDao = mDaoSession.getQianBillDao();
            qianBillDao.deleteAll();
            return true;
        }
        return false;
    }

    /**
     * 删除所有用户账单类型
     */
    public synchronized boolean deleteUserQianBillType() {
        if (mDaoSession != null) {
            //有账单类型时才执行删除
            List<QianBillType> types = queryAllQianBillType();
            if (!types.isEmpty()) {
                mDaoSession.getQianBillTypeDao().deleteAll();
            }
            return true;
        }
        return false;
    }

    /**
     * 从数据库中删除所有超过30天的回收站项
     */
    public synchronized void deleteExpiredRecycleBinQianNote() {
        if (mDaoSession != null) {
            QueryBuilder<RecycleBinQianNote> queryBuilder = mDaoSession.queryBuilder(RecycleBinQianNote.class);
            // The cutoff is now minus 30L*24*60*60*1000 = 2,592,000,000 ms. The L keeps the
            // product in long arithmetic, because in int it would exceed 2,147,483,647. Only rows
            // whose DeleteTime is strictly earlier are removed, in one SQL delete that leaves
            // already loaded entities attached to the session.
            queryBuilder.where(RecycleBinQianNoteDao.Properties.DeleteTime.lt(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    //更新数据

    /**
     * 更新记事，返回值表示是否更新成功
     */
    public synchronized boolean updateQianNote(QianNote note) {
        if (note != null && mDaoSession != null) {
            try {
                // insertOrReplace writes a new row or overwrites the row with the same key. Any
                // throwable is turned into false.
                return -1 != mDaoSession.insertOrReplace(note);
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 更新账单，返回值表示是否更新成功
     */
    public synchronized boolean updateQianBill(QianBill bill) {
        if (bill != null && mDaoSession != null) {
            try {
                return -1 != mDaoSession.insertOrReplace(bill);
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 更新账单类型，返回值表示是否更新成功
     */
    public synchronized boolean updateQianBillType(QianBillType type) {
        if (type != null && mDaoSession != null) {
            try {
                return -1 != mDaoSession.insertOrReplace(type);
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 更新记事，oldSdId代表原记事的sdId，返回值代表是否更新成功
     */
    public synchronized boolean updateQianNote(QianNote note, String oldSdId) {
        if (note == null || mDaoSession == null) {
            return false;
        }
        try {
            // When the key changed, the row under the old key is removed before the new one is
            // written, so the note is not left twice under two ids. A null new id throws inside
            // the try and yields false.
            if (!note.getSd_id().equals(oldSdId)) {
                deleteQianNote(oldSdId);
            }
            return -1 != mDaoSession.insertOrReplace(note);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 更新账单，oldBillId代表原账单的billId，返回值代表是否更新成功
     */
    public synchronized boolean updateQianBill(QianBill bill, String oldBillId) {
        if (bill == null || mDaoSession == null) {
            return false;
        }
        try {
            // Same key-change handling as the note version, keyed by bill id.
            if (!bill.getBill_id().equals(oldBillId)) {
                deleteQianBill(oldBillId);
            }
            return -1 != mDaoSession.insertOrReplace(bill);
        } catch (Throwable e) {
            return false;
        }
    }

    //查找

    /**
     * 根据sdId查询记事
     */
    public synchronized QianNote queryQianNote(String sdId) {
        if (mDaoSession != null) {
            List<QianNote> list = mDaoSession.queryBuilder(QianNote.class)
                    .where(QianNoteDao.Properties.Sd_id.eq(sdId)).list();
            // Returns the first matching row, or null when the query finds none.
            return !StringUtils.isEmpty(list) ? list.get(0) : null;
        }
        return null;
    }

    /**
     * 根据billId查询账单
     */
    public synchronized QianBill queryQianBill(String billId) {
        if (mDaoSession != null) {
            List<QianBill> list = mDaoSession.queryBuilder(QianBill.class)
                    .where(QianBillDao.Properties.Bill_id.eq(billId)).list();
            return !StringUtils.isEmpty(list) ? list.get(0) : null;
        }
        return null;
    }


    /**
     * 根据typeId查询账单类型
     */
    public synchronized QianBillType queryQianBillType(String typeId) {
        if (mDaoSession != null) {
            List<QianBillType> list = mDaoSession.queryBuilder(QianBillType.class)
                    .where(QianBillTypeDao.Properties.TypeId.eq(typeId)).list();
            return !StringUtils.isEmpty(list) ? list.get(0) : null;
        }
        return null;
    }

    /**
     * 根据id查询回收站的某项记事项
     */
    public synchronized RecycleBinQianNote queryRecycleBinQianNote(long id) {
        if (mDaoSession != null) {
            List<RecycleBinQianNote> list = mDaoSession.queryBuilder(RecycleBinQianNote.class)
                    .where(RecycleBinQianNoteDao.Properties.Id.eq(id)).list();
            // Filters on the Id property, so at most the first match is returned.
            return !StringUtils.isEmpty(list) ? list.get(0) : null;
        }
        return null;
    }

    /**
     * 根据sdId查询记事记录
     */
    public synchronized QianNote queryDiaryBySid(String sdId) {
        if (mDaoSession != null) {
            List<QianNote> list = mDaoSession.queryBuilder(QianNote.class)
                    .where(QianNoteDao.Properties.Sd_id.eq(sdId)).list();
            // Runs the same query as queryQianNote and gives the same first-match-or-null result.
            return !StringUtils.isEmpty(list) ? list.get(0) : null;
        }
        return null;
    }

    /**
     * 根据billId查询账单记录
     *
     */
    public synchronized QianBill queryBillByBid(String billId) {
        if (mDaoSession != null) {
            List<QianBill> list = mDaoSession.queryBuilder(QianBill.class)
                    .where(QianBillDao.Properties.Bill_id.eq(billId)).list();
            // Runs the same query as queryQianBill.
            return !StringUtils.isEmpty(list) ? list.get(0) : null;
        }
        return null;
    }

    /**
     * 获得全部记事记录项
     */
    public synchronized List<QianNote> queryAllQianNote() {
        if (mDaoSession != null) {
            List<QianNote> list = mDaoSession.queryBuilder(QianNote.class).list();
            // Never returns null while a session is open; no rows gives a fresh empty list.
            return !StringUtils.isEmpty(list) ? list : new ArrayList<QianNote>();
        }
        return new ArrayList<>();
    }

    /**
     * 获得全部账单类型项
     */
    public synchronized List<QianBillType> queryAllQianBillType() {
        if (mDaoSession != null) {
            List<QianBillType> list = mDaoSession.queryBuilder(QianBillType.class).list();
            // deleteUserQianBillType relies on this method never returning null.
            return !StringUtils.isEmpty(list) ? list : new ArrayList<QianBillType>();
        }
        return new ArrayList<>();
    }

    /**
     * 获得回收站中的全部项
     */
    public synchronized List<RecycleBinQianNote> queryAllRecycleBinQianNote() {
        if (mDaoSession != null) {
            //按删除时间倒序排序
            List<RecycleBinQianNote> list = mDaoSession.queryBuilder(RecycleBinQianNote.class)
                    .orderDesc(RecycleBinQianNoteDao.Properties.DeleteTime)
                    .list();
            // Newest deletions come first because of the descending DeleteTime order.
            return !StringUtils.isEmpty(list) ? list : new ArrayList<RecycleBinQianNote>();
        }
        return new ArrayList<>();
    }

    /**
     * 查询创建时间包含指定日期字符串的谦言记事记录
     * @param date 日期字符串
     */
    public synchronized List<QianNote> queryDiaryByDate(String date) {
        List<QianNote> list = new ArrayList<>();
        // A null or empty date skips the query and returns the empty list. Otherwise the LIKE
        // matches date anywhere inside Create_time, so a shorter string matches more rows. Notes
        // marked synced-deleted are left out, and the newest come first.
        if (!StringUtils.isEmpty(date) && mDaoSession != null) {
            list = mDaoSession.queryBuilder(QianNote.class)
                    .orderDesc(QianNoteDao.Properties.Create_time)
                    .where(QianNoteDao.Properties.Note_state.notEq(QianNote.QNOTE_STATE_SYNCED_DELETED)
                            ,QianNoteDao.Properties.Create_time.like("%" + date + "%"))
                    .list();
        }
        return list;
    }

    /**
     * 查询符合某月日期 & 某种类型的谦言账单记录（typeId为空则为全部类型）
     * @param date 年月字符串，代表某月日期
     */
    public synchronized List<QianBill> queryBillByDateAndType(String date, String typeId) {
        List<QianBill> list = new ArrayList<>();
        if (!StringUtils.isEmpty(date) && mDaoSession != null) {
            QueryBuilder<QianBill> queryBuilder = mDaoSession.queryBuilder(QianBill.class)
                    .orderDesc(QianBillDao.Properties.Bill_time);
            // An empty typeId drops the type condition, so every type for the month is returned.
            if (typeId.isEmpty()) {
                list = queryBuilder.where(QianBillDao.Properties.Bill_state.notEq(QianBill.QBILL_STATE_SYNCED_DELETED)
                        , QianBillDao.Properties.Bill_time_year_month.eq(date)
                ).list();
            } else {
                list = queryBuilder.where(QianBillDao.Properties.Bill_state.notEq(QianBill.QBILL_STATE_SYNCED_DELETED)
                        , QianBillDao.Properties.Bill_time_year_month.eq(date)
                        , QianBillDao.Properties.Bill_type.eq(typeId)
                ).list();
            }
        }
        return list;
    }

    /**
     * 查询符合某月日期且金额不为0的谦言账单记录
     * @param date 年月字符串
     */
    public synchronized List<QianBill> queryBillByDate(String date) {
        List<QianBill> list = new ArrayList<>();
        if (!StringUtils.isEmpty(date) && mDaoSession != null) {
            list = mDaoSession.queryBuilder(QianBill.class)
                    .orderDesc(QianBillDao.Properties.Bill_time)
                    .where(QianBillDao.Properties.Bill_state.notEq(QianBill.QBILL_STATE_SYNCED_DELETED)
                            , QianBillDao.Properties.Bill_time_year_month.eq(date)
                            , QianBillDao.Properties.Amount.notEq(0)
                    ).list();
        }
        return list;
    }

    /**
     * 根据sdId删除在本地对应的谦言记事记录
     * @param sdidList 所删除的项的sdId组成的List<String>
     */
    public synchronized void delAllDiaryByIds(List<String> sdidList) {
        if (mDaoSession != null) {
            QianNoteDao qianNoteDao = mDaoSession.getQianNoteDao();
            // Removes every note whose sd id is in the list with a single IN delete. Ids with no
            // row are ignored.
            qianNoteDao.queryBuilder().where(QianNoteDao.Properties.Sd_id.in(sdidList))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据billId删除在本地对应的谦言账单记录
     * @param billIdList 所删除的项的billId组成的List<String>
     */
    public synchronized void delAllBillByIds(List<String> billIdList) {
        if (mDaoSession != null) {
            QianBillDao qianBillDao = mDaoSession.getQianBillDao();
            // Same single IN delete, keyed by bill id.
            qianBillDao.queryBuilder().where(QianBillDao.Properties.Bill_id.in(billIdList))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 查询第 pageNum 页符合条件的谦言记事记录
     * @param pageNum 页数
     * @param pageSize 每页的大小
     */
    public synchronized List<QianNote> queryDiaryByPage(int pageNum,int pageSize) {
        if (mDaoSession != null) {
            return mDaoSession.queryBuilder(QianNote.class)
                    .orderDesc(QianNoteDao.Properties.Create_time)
                    .where(QianNoteDao.Properties.Note_state.notEq(QianNote.QNOTE_STATE_SYNCED_DELETED))
                    .offset(pageNum*pageSize)
                    .limit(pageSize)
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * 查找所有满足 sdId 以 QYDiaryId_ 开头的记事项（离线记事项）
     */
    public synchronized List<QianNote> queryDiaryBySdId() {
        if (mDaoSession != null) {
            return mDaoSession.queryBuilder(QianNote.class)
                    .where(QianNoteDao.Properties.Sd_id.like("QYDiaryId_%"))
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * 查找所有满足 billId 以 BillId_ 开头的账单项（离线账单项）
     */
    public synchronized List<QianBill> queryBillByBillId() {
        if (mDaoSession != null) {
            return mDaoSession.queryBuilder(QianBill.class)
                    .where(QianBillDao.Properties.Bill_id.like("BillId_%"))
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * 本地记事表中有没有数据，返回值true或false
     */
    public synchronized boolean isDiaryEmpty() {
        if (mDaoSession != null) {
            return mDaoSession.getQianNoteDao()
                    .queryBuilder()
                    .where(QianNoteDao.Properties.Note_state.eq(QianNote.QNOTE_STATE_SYNCED))
                    .list().isEmpty();
        }
        return true;
    }

    /**
     * 本地账单表中有没有数据，返回值true或false
     */
    public synchronized boolean isBillEmpty() {
        if (mDaoSession != null) {
            return mDaoSession.getQianBillDao()
                    .queryBuilder()
                    .where(QianBillDao.Properties.Bill_state.eq(QianBill.QBILL_STATE_SYNCED))
                    .list().isEmpty();
        }
        return true;
    }

    /**
     * 本地是否有账单类型数据，返回值true或false
     */
    public synchronized boolean isBillTypeEmpty() {
        if (mDaoSession != null) {
            return mDaoSession.getQianBillTypeDao()
                    .queryBuilder().list().isEmpty();
        }
        return true;
    }

    /**
     * 返回所有修改过的谦言记事记录，或 null
     */
    public synchronized List<QianNote> getEditedDiary() {
        if (mDaoSession != null) {
            return mDaoSession.getQianNoteDao()
                    .queryBuilder()
                    .where(QianNoteDao.Properties.Note_state.notEq(QianNote.QNOTE_STATE_SYNCED))
                    .list();
        }
        return null;
    }

    /**
     * 返回所有修改过的谦言账单记录，或 null
     */
    public synchronized List<QianBill> getEditedBill() {
        if (mDaoSession != null) {
            return mDaoSession.getQianBillDao()
                    .queryBuilder()
                    .where(QianBillDao.Properties.Bill_state.notEq(QianBill.QBILL_STATE_SYNCED))
                    .list();
        }
        return null;
    }

    /**
     * 得到未同步的谦言记事项的个数
     *
     * @return 个数
     */
    public synchronized int getUnSyncedDiaryNum() {
        if (mDaoSession != null) {
            // Counts the same set of rows that getEditedDiary returns.
            List<QianNote> list = mDaoSession.getQianNoteDao()
                    .queryBuilder()
                    .where(QianNoteDao.Properties.Note_state.notEq(QianNote.QNOTE_STATE_SYNCED))
                    .list();
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 得到未同步的谦言账单项的个数
     *
     * @return 个数
     */
    public synchronized int getUnSyncedBillNum() {
        if (mDaoSession != null) {
            // Counts the same set of rows that getEditedBill returns.
            List<QianBill> list = mDaoSession.getQianBillDao()
                    .queryBuilder()
                    .where(QianBillDao.Properties.Bill_state.notEq(QianBill.QBILL_STATE_SYNCED))
                    .list();
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }
        return 0;
    }

}
