/*
 * Moves diary entries into and out of a recycle bin kept in the GreenDao database, acting as a
 * single shared instance. Deleting a diary copies its fields into a RecycleBinQianNote stamped
 * with the deletion time. Restoring copies the record back into a new diary under a fresh id, then
 * drops the bin record but keeps the image and audio files the restored diary still points at.
 * Purging expired records runs on a background executor, while every other call runs on the
 * caller's thread.
 */
package com.zhy.qianyan.shorthand.recycle

import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.DiaryResUtil
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.greendao.RecycleBinQianNote
import com.zhy.qianyan.shorthand.manager.GreenDaoManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode

class RecycleBinDiaryManager private constructor() {
    //线程池
    private val mDeleteHandler: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * 创建日记
     */
    fun createDiary(note: QianNote) {
        val deletedNote = RecycleBinQianNote().apply {
            diaryId = note.sd_id
            content = note.content
            feel = note.feel
            address = note.address
            feelmood = note.feelmood
            weather = note.weather
            feelcolor = note.feelcolor
            create_time = note.create_time
            audio_path = note.audio_path
            img_path = note.img_path
            // Stamped with the current time, marking when the note entered the bin.
            deleteTime = System.currentTimeMillis()
        }
        GreenDaoManager.getInstance().insertRecycleBinQianNote(deletedNote)
    }

    /**
     * 根据id删除日记
     */
    fun deleteDiary(id: Long, deleteLocalFile: Boolean = true) {
        // An unknown id returns silently with nothing deleted.
        val deletedNote = GreenDaoManager.getInstance().queryRecycleBinQianNote(id) ?: return
        //删除本地目录文件
        if (deleteLocalFile) {
            DiaryResUtil.deleteDiaryLocalFileIfNecessary(deletedNote.img_path, deletedNote.audio_path)
        }
        //从数据库中通过id删除日记(资源)
        GreenDaoManager.getInstance().deleteRecycleBinQianNote(id)
    }

    /**
     * 删除过期日记，即不保留的日记
     */
    fun deleteExpiredDiary() {
        // Returns at once; the database work finishes later on the executor thread.
        mDeleteHandler.execute {
            //从数据库删除记录
            GreenDaoManager.getInstance().deleteExpiredRecycleBinQianNote()
        }
    }

    /**
     * 根据id还原日记
     */
    fun restore(id: Long) {
        val deletedNote = GreenDaoManager.getInstance().queryRecycleBinQianNote(id) ?: return
        // Each restore gets the next number after the last diary id, so a last id of 41 gives
        // "QYDiaryId_42".
        val diaryId = DiaryManager.instance.getLastDiaryId() + 1
        val diaryIdStr = "QYDiaryId_$diaryId"
        val note = QianNote().apply {
            sd_id = diaryIdStr
            content = deletedNote.content
            feel = deletedNote.feel
            address = deletedNote.address
            feelmood = deletedNote.feelmood
            weather = deletedNote.weather
            feelcolor = deletedNote.feelcolor
            create_time = deletedNote.create_time
            audio_path = deletedNote.audio_path
            img_path = deletedNote.img_path
        }
        //新建日记
        DiaryManager.instance.createDiary(note, true)
        //删除回收站日记
        deleteDiary(id, false)
    }

    /**
     * 查询所有日记
     */
    fun queryDiarys(): List<RecycleBinQianNote> {
        return GreenDaoManager.getInstance().queryAllRecycleBinQianNote()
    }

    companion object {
        /**
         * Built once, under a lock, on first access; the private constructor allows no other
         * instance.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RecycleBinDiaryManager() }
    }
}
