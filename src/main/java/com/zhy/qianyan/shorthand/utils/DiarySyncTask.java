/*
 * Syncs the current account's diaries when called: it pulls pages from the server into the local
 * greenDAO database, then pushes diaries that were edited or deleted locally. It returns whether
 * the pull brought any diaries. The sync time is read from UserAccount and written back after each
 * page. Interruption of the running thread is checked between steps and stops the sync early with
 * false or a silent return.
 */
package com.zhy.qianyan.shorthand.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.zhy.qianyan.shorthand.bean.PullDiaryResultBean;
import com.zhy.qianyan.shorthand.callback.DiaryPushListener;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.manager.GreenDaoManager;
import com.zhy.qianyan.shorthand.module.DiaryDataModule;
import com.zhy.qianyan.shorthand.net.repository.CommonRepository;

import java.util.List;
import java.util.concurrent.Callable;

public class DiarySyncTask implements Callable<Boolean> {

    /**
     * The sync time this task's latest page was asked with, 0 before its first page. Each sync
     * runs a new task.
     */
    private long mLastPullTimeStamp;

    /**
     * Captured once at construction and used as the per-user cache directory name when pushing
     * files.
     */
    private String mNickName;
    private GreenDaoManager mGreenDao;

    public DiarySyncTask(GreenDaoManager greenDao) {
        this.mGreenDao = greenDao;
        mNickName = UserAccount.getInstance().getNickName();
    }


    @Override
    public Boolean call() throws Exception {
        // Checked before pulling, so a fresh database asks for all diaries (onlyLatest 0) instead
        // of only the newer ones.
        boolean isEmptyData = mGreenDao.isDiaryEmpty();
        if (!continueSyncOperation()) {
            return false;
        }

        boolean pullHasNewData = pullDiaryFromServer(isEmptyData);
        pushDiaryToServer();

        return pullHasNewData;
    }


    /**
     * Requests pages of 10 using the current sync time. After each non-null page it merges the
     * diaries, stores the returned sync time through setLastPullTime (whose return value feeds the
     * next request) and counts the diaries. The loop ends on a null page or isLoadingEnd, then
     * sends "updata_diary_list" with success = pullNum > 0. Interruption returns false before that
     * event is sent.
     */
    public boolean pullDiaryFromServer(boolean isEmptyLocalDB) {
        LogUtil.d("pull diary from server, pull all? " + isEmptyLocalDB);
        boolean hasNewDiary = true;

        int onlyLatest = isEmptyLocalDB ? 0 : 1;
        long sync_time = UserAccount.getInstance().getLastPullTime();
        int userId = UserAccount.getInstance().getUserId();
        int page = 0;
        int pullNum = 0;
        PullDiaryResultBean result;
        do {
            result = CommonRepository.getInstance().pullDiaryFromServerImpl(String.valueOf(userId), onlyLatest, page, 10, sync_time);

            if (!continueSyncOperation()) {
                return false;
            }

            if (result != null) {
                // Each page records the sync time it was asked with. A later page of an incremental
                // pull stops the loop before merging once its sync time is no newer than the
                // previous page's, e.g. 100 after 100.
                if (mLastPullTimeStamp == 0) {
                    mLastPullTimeStamp = sync_time;
                } else if (onlyLatest == 1 && mLastPullTimeStamp >= sync_time) {
                    break;
                } else {
                    mLastPullTimeStamp = sync_time;
                }
                mergePulledDiaryIntoDatabase(result);
                // The page index and count advance only for non-null pages; a null page ends the
                // loop without an error.
                sync_time = UserAccount.getInstance().setLastPullTime(result.sync_time);

                page++;
                pullNum += result.getDiaryNum();
            }

        } while (result != null && !result.isLoadingEnd());

        WritableMap params = Arguments.createMap();
        params.putBoolean("success", pullNum > 0);
        DiaryDataModule.sendTransMission("updata_diary_list", params);

        LogUtil.d("pull diary num: " + pullNum);
        if (pullNum <= 0) {
            hasNewDiary = false;
        }

        return hasNewDiary;
    }


    /**
     * Inserts pulled diaries unknown by server id. A local copy is replaced only when it is synced
     * or sync-modified and the pulled one was pushed later. The delList ids are removed after the
     * inserts, so a diary in both lists ends up deleted.
     */
    private void mergePulledDiaryIntoDatabase(PullDiaryResultBean result) {
        if (result == null) {
            return;
        }

        List<QianNote> pullDiaryList = result.getCachedDiary();
        for (QianNote pulledDiary : pullDiaryList) {
            String diaryIdServer = pulledDiary.getSd_id();
            QianNote localDiary = mGreenDao.queryDiaryBySid(diaryIdServer);
            if (localDiary == null) {
                LogUtil.d("insert pulled diary: " + pulledDiary.getSd_id());
                //Current pulled diary not in local database, store it
                mGreenDao.insertQianNote(pulledDiary);
            } else {
                boolean isDiarySynced = localDiary.isDiarySynced() || localDiary.isSyncModifiedDiary();
                if (isDiarySynced && pulledDiary.isPushLaterThan(localDiary)) {
                    //Local diary is synced, replace it with the pulled diary
                    mGreenDao.updateQianNote(pulledDiary);
                }
            }
        }

        //Now delete local diary by deleted diary list(after pull) received from server
        List<String> delList = result.delList;
        if (delList != null) {
            mGreenDao.delAllDiaryByIds(delList);
        }

    }

    /**
     * Pushes each locally edited diary through DiaryCacheUtil and applies results in its
     * callbacks. Stops before the next diary once the thread is interrupted.
     */
    public void pushDiaryToServer() {
        List<QianNote> unSyncedDiaryList = mGreenDao.getEditedDiary();
        LogUtil.d("push diary to server: " + unSyncedDiaryList.size());

        if (StringUtils.isEmpty(unSyncedDiaryList)) {
            return;
        }

        for (QianNote unSyncedQianNote : unSyncedDiaryList) {
            if (!continueSyncOperation()) {
                return;
            }
            // Captured before the push so the local record is updated or deleted by the id it had
            // before updateAfterPush ran.
            final String lastSid = unSyncedQianNote.getSd_id();
            DiaryCacheUtil.pushDiaryToServer(unSyncedQianNote, mNickName, new DiaryPushListener() {
                @Override
                public void onModifyDiaryPushResult(boolean isPushSuccess, String message, QianNote qianNote) {
                    // Re-checks interruption on the thread running the callback, so an interrupted
                    // sync stops writing results to the database.
                    if (isPushSuccess && continueSyncOperation()) {
                        boolean saveSuccess = mGreenDao.updateQianNote(qianNote, lastSid);
                        if (saveSuccess) {
                            onPushSingleDiary(qianNote);
                        }

                        LogUtil.d("push diary (" + lastSid + ") to server ok: [" + isPushSuccess + "], then save diary(" + qianNote.getSd_id() + ") ok: [" + saveSuccess + "]");
                    } else {
                        LogUtil.w("push diary to server failed: " + message);
                    }
                }

                @Override
                public void onDeleteDiaryPushResult(boolean isPushSuccess, String message, QianNote deletedDiary) {
                    LogUtil.d("delete diary (" + deletedDiary.getSd_id() + ") from server ok: [" + isPushSuccess + "]");
                    if (isPushSuccess && continueSyncOperation()) {
                        mGreenDao.deleteQianNote(lastSid);
                    }

                }
            });
        }
    }

    /**
     * Tells the JS side through "update_diary_item" which server id changed.
     */
    private void onPushSingleDiary(QianNote qianNote) {
        WritableMap params = Arguments.createMap();
        params.putString("diaryIdServer", qianNote.getSd_id());
        DiaryDataModule.sendTransMission("update_diary_item", params);
    }

    /**
     * isInterrupted does not clear the flag, so every later check also sees the cancellation.
     */
    private boolean continueSyncOperation() {
        boolean cancel = Thread.currentThread().isInterrupted();
        return !cancel;
    }
}
