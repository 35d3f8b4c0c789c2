/*
 * Keeps diaries in the local GreenDao store and mirrors creates, edits and deletes to the server.
 * Create and update run on a shared bounded pool. There they copy or merge attached files into
 * per-user storage, set the note's sync state and save it. When a logged-in account has network,
 * they push the note and write the server's answer back under the id it was saved with. Delete
 * runs on the caller's thread: it removes the row at once for never-synced notes, and otherwise
 * only after the server confirms. Full syncs run one at a time on a single-thread executor, and
 * the query methods turn rows into React Native arrays.
 */
package com.zhy.qianyan.shorthand.manager;

import android.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.zhy.qianyan.shorthand.callback.DiaryPushListener;
import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.module.DiaryDataModule;
import com.zhy.qianyan.shorthand.utils.DiaryCacheUtil;
import com.zhy.qianyan.shorthand.utils.DiarySyncTask;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.NetUtil;
import com.zhy.qianyan.shorthand.utils.StringUtils;
import com.zhy.qianyan.shorthand.utils.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QNoteManager {

    /**
     * Pool sizes come from the processor count at class load; with 4 processors the core size is 5
     * and the maximum is 9.
     */
    private static class CPU {
        private static int CPU_COUNT        = Runtime.getRuntime().availableProcessors();
        private static int CORE_POOL_SIZE   = CPU_COUNT + 1;
        private static int MAXIMUM_POOL_SIZE= CPU_COUNT * 2 + 1;
    }
    /**
     * Threads above the core size stop after being idle for 10 seconds.
     */
    private static final long KEEP_ALIVE_TIME_SECOND    = 10;
    private static final int TASK_BLOCKING_QUEUE_SIZE   = 256;

    private static QNoteManager mInstance;
    /**
     * Static, but built in the constructor, so it exists only after getInstance has run once.
     */
    private static ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * Single thread, so full syncs never overlap and run in the order they were queued.
     */
    private ExecutorService mSyncExecutor;
    /**
     * Non-null only between doAllDiarySync queuing a sync and that sync starting, or until an
     * account change clears it.
     */
    private FutureTask<Boolean> mDiarySyncTask;
    private GreenDaoManager mGreenDao;

    /**
     * Synchronized so that concurrent first calls still build a single instance and a single pool.
     */
    public static synchronized QNoteManager getInstance() {
        if (mInstance == null) {
            mInstance = new QNoteManager();
        }
        return mInstance;
    }

    private QNoteManager() {
        mSyncExecutor = Executors.newSingleThreadExecutor();
        mGreenDao = GreenDaoManager.getInstance();
        // With a bounded queue, threads beyond the core size start only once 256 tasks are
        // waiting. A task that arrives when both the queue and the pool are full is dropped
        // silently by DiscardPolicy.
        mThreadPoolExecutor = new ThreadPoolExecutor(CPU.CORE_POOL_SIZE, CPU.MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME_SECOND, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(TASK_BLOCKING_QUEUE_SIZE),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * The user id as text, passed to the cache helpers so copied files are placed per user.
     */
    private String getLoggedInUserId() {
        return String.valueOf(UserAccount.getInstance().getLoggedInUserId());
    }

    /**
     * Runs on the pool, so the caller returns at once; the result of a push reaches JS only
     * through the post_diary_result event.
     */
    public void createDiary(QianNote qNote) {
        mThreadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // New notes start as unsynced-local, and deleteDiary checks this state to drop a
                // row without contacting the server.
                qNote.setUnSyncLocalState();

                List<FilePath> img_path = qNote.getImg_path();
                String userId = getLoggedInUserId();
                if (!StringUtils.isEmpty(img_path)) {
                    // Copies the images into per-user storage and swaps in the returned paths; a
                    // null result aborts before anything is saved.
                    List<FilePath> resList = DiaryCacheUtil.storeResourceToLocalStorage(userId, img_path);
                    if (resList == null) {
                        LogUtil.w("create diary to local failed: save image failed");
                        return;
                    }
                    qNote.setImg_path(resList);
                }

                List<FilePath> audio_path = qNote.getAudio_path();
                // For audio only success is checked: a null result aborts the create before the
                // note is saved.
                if (!StringUtils.isEmpty(audio_path) &&
                        DiaryCacheUtil.storeResourceToLocalStorage(userId, audio_path) == null) {
                    LogUtil.w("create diary to local failed: save audio failed");
                    return;
                }

                boolean saveRes = mGreenDao.insertQianNote(qNote);
                LogUtil.d("create diary to local ok: [" + saveRes + "]");
                // Without a non-anonymous account and a connection, the note stays saved as
                // unsynced-local.
                final boolean permission = isDiarySyncAllowed();
                LogUtil.d("enable sync diary after creation: [" + permission + "]");
                if (saveRes && permission) {
                    // The id the row was saved under. The note handed back to the listener may
                    // carry a different sd_id, so the row is updated by looking it up with this
                    // id.
                    final String lastSid = qNote.getSd_id();
                    String nickName = UserAccount.getInstance().getNickName();
                    DiaryCacheUtil.pushDiaryToServer(qNote, nickName, new DiaryPushListener() {
                        @Override
                        public void onModifyDiaryPushResult(boolean result, String error, QianNote qNote) {
                            if (result) {
                                boolean updateRes = mGreenDao.updateQianNote(qNote, lastSid);
                                LogUtil.d("create and push diary (" + lastSid + ") to server ok: [" + result +
                                        "], then save diary(" + qNote.getSd_id() + ") ok: [" + updateRes + "]");
                            } else {
                                LogUtil.w("create and push diary to server failed: " + error);
                            }
                            // Sent on success and on failure, so JS hears the outcome of the push
                            // either way.
                            onDiaryPostResult(result);
                        }

                        @Override
                        public void onDeleteDiaryPushResult(boolean result, String error, QianNote qNote) {}
                    });
                }
            }
        });
    }

    /**
     * Edits a saved diary on the pool; nothing is changed if no row has the new note's sd_id.
     */
    public void updateDiary(QianNote newDiary) {
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final QianNote oldDiary = mGreenDao.queryQianNote(newDiary.getSd_id());
                if (oldDiary == null) {
                    LogUtil.w("edit diary failed: diary not exist in local");
                    return;
                }

                // 标记所编辑的日记
                boolean isSynced = oldDiary.hasDiarySynced();
                // An already synced diary becomes sync-modified, while one never synced stays
                // unsynced-local, so a later delete can still drop it without the server.
                if (isSynced) {
                    newDiary.setSyncModifiedState();
                } else {
                    newDiary.setUnSyncLocalState();
                }

                String userId = getLoggedInUserId();
                List<FilePath> fPathList = new ArrayList<>();
                // 如果存在图片，则进行图片替换和复制
                Pair<Boolean, List<FilePath>> retPair = DiaryCacheUtil.mergeImageFileForEditedDiary(userId, oldDiary, newDiary.getImg_path());
                // The collected paths go to freeDiaryDeletedLocalFiles only after a successful
                // save, so a failed edit leaves those files in place.
                if (retPair.first) {
                    fPathList.addAll(retPair.second);
                } else {
                    LogUtil.w("edit diary failed: save image error");
                    return;
                }

                // 如果存在音频，则进行音频替换和复制
                List<FilePath> audioPathList = newDiary.getAudio_path();
                // Only the first audio entry is merged; a null or empty list passes null.
                FilePath audioPath = audioPathList != null && !StringUtils.isEmpty(audioPathList) ?
                        audioPathList.get(0) : null;
                retPair = DiaryCacheUtil.mergeAudioFileForEditedDiary(userId, oldDiary, audioPath);
                if (retPair.first) {
                    fPathList.addAll(retPair.second);
                } else {
                    LogUtil.w("edit diary failed: save audio error");
                    return;
                }

                boolean saveRes = mGreenDao.updateQianNote(newDiary);
                LogUtil.d("edit diary to local ok: [" + saveRes + "]");
                if (saveRes) {
                    DiaryCacheUtil.freeDiaryDeletedLocalFiles(fPathList);
                    final boolean permission = isDiarySyncAllowed();
                    LogUtil.d("enable sync diary after editing: [" +  permission + "]");
                    if (permission) {
                        // Captured before the push for the same reason as in createDiary, so the
                        // row is updated under its saved id.
                        final String lastSid = newDiary.getSd_id();
                        String nickName = UserAccount.getInstance().getNickName();
                        DiaryCacheUtil.pushDiaryToServer(newDiary, nickName, new DiaryPushListener() {
                            @Override
                            public void onModifyDiaryPushResult(boolean result, String error, QianNote newDiary) {
                                if (result) {
                                    boolean updateRes = mGreenDao.updateQianNote(newDiary, lastSid);
                                    LogUtil.d("edit and push diary (" + lastSid + ") to server ok: [" + result +
                                            "], then save diary(" + newDiary.getSd_id() + ") ok: [" + updateRes + "]");
                                } else {
                                    LogUtil.w("edit and push diary to server failed: " + error);
                                }
                                onDiaryPostResult(result);
                            }

                            @Override
                            public void onDeleteDiaryPushResult(boolean result, String error, QianNote qNote) {}
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike create and update. Local files are removed before the row
     * changes.
     */
    public void deleteDiary(String diarySid) {
        LogUtil.d("start delete diary: " + diarySid);
        QianNote qNote = mGreenDao.queryDiaryBySid(diarySid);
        if (qNote == null) {
            LogUtil.d("delete diary failed: " + diarySid + " not exist");
            return;
        }

        DiaryCacheUtil.deleteDiaryLocalFileIfNecessary(qNote);

        // The server never had this note, so the row is removed outright.
        if (qNote.isUnSyncLocalDiary()) {
            mGreenDao.deleteQianNote(diarySid);
            LogUtil.d("delete local diary success, diaryId:" + diarySid);
        } else {
            // A synced note is kept as a sync-delete row until the server confirms. If the push
            // fails or is not allowed, the row stays in that state.
            qNote.setSyncDeleteState();
            boolean deleteRes = mGreenDao.updateQianNote(qNote);
            LogUtil.d("delete local diary result: " + deleteRes + ", diaryId: " + diarySid);

            final boolean permission = isDiarySyncAllowed();
            LogUtil.d("enable sync diary after deleting: [" +  permission + "]");
            if (deleteRes && permission) {
                // The nickname is empty for a delete push, and the row is removed only when
                // onDeleteDiaryPushResult reports true.
                DiaryCacheUtil.pushDiaryToServer(qNote, "", new DiaryPushListener() {
                    @Override
                    public void onModifyDiaryPushResult(boolean result, String error, QianNote qNote) {}

                    @Override
                    public void onDeleteDiaryPushResult(boolean result, String error, QianNote qNote) {
                        if (result) {
                            LogUtil.w("delete and push diary to server success: " + qNote.getSd_id());
                            mGreenDao.deleteQianNote(qNote.getSd_id());
                        } else {
                            LogUtil.w("edit and push diary to server failed: " + error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps at most one sync waiting. Example: two calls before the first sync starts queue only
     * one task. Once that task starts it clears the field, so a third call queues another that
     * runs after it on the single thread.
     */
    public void doAllDiarySync() {
        if (!isDiarySyncAllowed()) {
            LogUtil.d("Sync failed: no account logged in or network is not available!");
            return;
        }
        if (mDiarySyncTask != null) {
            return;
        }

        mDiarySyncTask = new FutureTask<>(new DiarySyncTask(mGreenDao) {
            @Override
            public Boolean call() throws Exception {
                // Cleared when the sync starts, not when it finishes, so a new sync can be queued
                // while this one runs.
                mDiarySyncTask = null;
                return super.call();
            }
        });
        mSyncExecutor.execute(mDiarySyncTask);
    }

    /**
     * True only for a non-anonymous account with network; create, update, delete and
     * doAllDiarySync all check it.
     */
    public boolean isDiarySyncAllowed() {
        boolean isAnonymous = UserAccount.getInstance().isAnonymousAccount();
        boolean isNetConnect = NetUtil.isNetworkConnected();
        return !isAnonymous && isNetConnect;
    }

    /**
     * Groups the month's notes into one map per day, each holding that day's notes as an array.
     * Example: A and B on day 1, then C on day 2, give [{day1:[A,B]},{day2:[C]}]. Only runs of
     * consecutive notes are grouped, so a day that reappears after another day yields a second
     * map.
     */
    public WritableArray queryDiaryByMonth(String month) {
        WritableArray ret = Arguments.createArray();

        List<QianNote> noteList = mGreenDao.queryDiaryByDate(month);
        if (!StringUtils.isEmpty(noteList)) {
            QianNote lastNote = null;
            String dayDate = null;
            WritableArray day_diary = Arguments.createArray();
            WritableMap ret_obj = Arguments.createMap();
            for (QianNote qNote : noteList) {
                // Compared against the first note of the current group; a change of day flushes
                // that group and starts a new one.
                Pair<Boolean, String> timePair = qNote.isSameDayDiary(lastNote);
                if (!timePair.first) {
                    if (dayDate != null && day_diary.size() > 0) {
                        ret_obj.putArray(dayDate, day_diary);
                        ret.pushMap(ret_obj);
                    }

                    lastNote = qNote;
                    dayDate = timePair.second;
                    day_diary = Arguments.createArray();
                    ret_obj = Arguments.createMap();
                }
                day_diary.pushMap(qNote.toWritableMap());
            }

            // The loop flushes only on a change of day, so the last group is added here.
            if (dayDate != null && day_diary.size() > 0) {
                ret_obj.putArray(dayDate, day_diary);
                ret.pushMap(ret_obj);
            }
        }

        return ret;
    }

    /**
     * The page size is fixed at 10.
     */
    public List<QianNote> queryDiaryByPage(int pageNum) {
        return mGreenDao.queryDiaryByPage(pageNum, 10);
    }

    public QianNote queryDiaryById(String sid) {
        return mGreenDao.queryDiaryBySid(sid);
    }

    /**
     * Emits post_diary_result to JS with a success flag, through DiaryDataModule.
     */
    private void onDiaryPostResult(boolean result) {
        WritableMap params = Arguments.createMap();
        params.putBoolean("success", result);
        DiaryDataModule.sendTransMission("post_diary_result", params);
    }

    public int getUnSyncedDiaryNum() {
        return mGreenDao.getUnSyncedDiaryNum();
    }

    /**
     * Cancels a sync that has not started yet before the database switches to the new account, and
     * lets the next doAllDiarySync start a new one.
     */
    public void onLoggedInAccountChanged() {
        if (mDiarySyncTask != null) {
            mDiarySyncTask.cancel(true);
            mDiarySyncTask = null;
        }
        mGreenDao.switchDatabaseIfNecessary();
    }
}
