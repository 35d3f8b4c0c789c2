/*
 * Keeps a diary's image and audio attachments in an app-specific external folder, QianNote/<root
 * name>. The merge methods compare an edited note's paths with those stored on the QianNote, put
 * the kept and newly stored entries back on the note, and return a success flag. They also return
 * the FilePath entries the caller should delete later with freeDiaryDeletedLocalFiles or
 * deleteDiaryLocalFileIfNecessary. New entries go through storeResourceToLocalStorage, which
 * copies local files under random names or passes http(s) addresses to DiaryFileUpDownloader.
 * saveFileToDiaryCache writes a downloaded body into the same folder.
 */
package com.zhy.qianyan.shorthand.diary

import android.util.Pair

import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.utils.BitmapUtils
import com.zhy.qianyan.shorthand.utils.StringUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

import okhttp3.ResponseBody

/**
 * 日记资源文件工具类
 */

object DiaryResUtil {

    /**
     * 合并两个日记内容中的图片资源文件到本地，并读取要删除的图片 File
     *
     * @param rootPathName    根目录名
     * @param qNote      原日记
     * @param newImagePaths 新日记的图片路径列表
     * @return 如果需要删除图片文件，会添加到删除列表里
     */

    fun mergeImageFileForEditedDiary(
        rootPathName: String,
        qNote: QianNote,
        newImagePaths: List<FilePath>
    ): Pair<Boolean, List<FilePath>> {
        // Every return path hands back this list; every return with false carries it empty, so
        // nothing is scheduled for deletion.
        val toDeleteList = ArrayList<FilePath>()
        val originImagePaths = qNote.img_path

        if (newImagePaths.isEmpty() && originImagePaths.isEmpty()) {
            return Pair(true, toDeleteList)
        }

        // 原本没有，新日记有
        if (newImagePaths.isNotEmpty() && originImagePaths.isEmpty()) {
            // If storing fails here, img_path is not reassigned.
            val storagePaths = storeResourceToLocalStorage(rootPathName, newImagePaths)
            if (storagePaths != null) {
                qNote.img_path = storagePaths
                return Pair(true, toDeleteList)
            }
            return Pair(false, toDeleteList)
        }

        // 都有
        if (newImagePaths.isNotEmpty() && !originImagePaths.isEmpty()) {
            val newList = ArrayList<FilePath>()
            newImagePaths.forEach {
                // Matching uses FilePath equality, and each matched entry is removed from
                // originImagePaths, so after the loop only unreferenced originals remain. Example:
                // origin [A, B], new [B, C] gives newList [B, C'] (C' is the stored C) and deletes
                // [A].
                val originIndex = originImagePaths.indexOf(it)
                if (originIndex != -1) {
                    val remove = originImagePaths.removeAt(originIndex)
                    newList.add(remove)
                    return@forEach
                }

                val remotePath = storeResourceToLocalStorage(rootPathName, it)
                if (remotePath != null) {
                    newList.add(remotePath)
                } else {
                    // Stops at the first entry that cannot be stored, before img_path is
                    // reassigned.
                    return Pair(false, toDeleteList)
                }
            }

            toDeleteList.addAll(originImagePaths)
            // newList follows the order of newImagePaths.
            qNote.img_path = newList
            return Pair(true, toDeleteList)
        }

        // 原本有，新日记没有
        toDeleteList.addAll(originImagePaths)
        // Empties the list in place instead of assigning a new one to img_path.
        originImagePaths.clear()
        return Pair(true, toDeleteList)
    }

    fun mergeAudioFileForEditedDiary(
        rootPathName: String,
        qNote: QianNote,
        newAudioPath: FilePath?
    ): Pair<Boolean, List<FilePath>> {
        val toDeleteList = ArrayList<FilePath>()
        val originAudioRemotePaths = qNote.audio_path

        if (newAudioPath == null && StringUtils.isEmpty(originAudioRemotePaths)) {
            return Pair(true, toDeleteList)
        }

        // 原本没有，新日记有
        if (newAudioPath != null && StringUtils.isEmpty(originAudioRemotePaths)) {
            val remotePath = storeResourceToLocalStorage(rootPathName, newAudioPath)
            // Adds to the note's audio list in place; on failure the list stays as it was.
            remotePath?.let { originAudioRemotePaths.add(it) }
            return Pair(remotePath != null, toDeleteList)
        }

        // 原本有，新日记没有
        // 直接清除掉
        if (newAudioPath == null && !StringUtils.isEmpty(originAudioRemotePaths)) {
            toDeleteList.addAll(originAudioRemotePaths)
            originAudioRemotePaths.clear()
            return Pair(true, toDeleteList)
        }

        // 两个都有
        val originAudioPath = originAudioRemotePaths[0]
        if (newAudioPath != originAudioPath) {
            toDeleteList.add(originAudioPath)
            originAudioRemotePaths.clear()
            // newAudioPath is non-null here because both cases with a null new path returned
            // earlier.
            val remotePath = storeResourceToLocalStorage(rootPathName, newAudioPath!!)
            remotePath?.let { originAudioRemotePaths.add(it) }
            return Pair(remotePath != null, toDeleteList)
        }
        return Pair(true, toDeleteList)
    }

    /**
     * 将本地资源文件存储到本地目录，如果需要则去服务器下载
     *
     *
     * 本地文件以随机文件名保存在 外部文件目录/QianNote/根目录名 中
     *
     *
     * 网络地址的 localPath 成员被清空，原地址赋值到 remotePath 成员，并交给下载器下载
     *
     * @param rootDirName 跟目录名
     * @param localPath   包含 localPath 等成员的对象
     * @return 处理后的路径对象，失败返回 null
     */

    private fun storeResourceToLocalStorage(rootDirName: String, localPath: FilePath): FilePath? {
        // Wraps the single path so both overloads share one code path; the list overload returns
        // the list it was given, so its first element is the processed input.
        val list = ArrayList<FilePath>()
        list.add(localPath)
        val resultList = storeResourceToLocalStorage(rootDirName, list)

        return if (resultList != null && !resultList.isEmpty()) {
            resultList.first()
        } else null
    }

    fun storeResourceToLocalStorage(
        rootPathName: String,
        localPaths: List<FilePath>
    ): List<FilePath>? {
        // Creates the per-root folder on demand before any copy.
        val diaryImageDir = getDiaryCacheDir(rootPathName)
        val needDownloadList = ArrayList<FilePath>()
        for (localPath in localPaths) {
            val localPathString = localPath.getLocalPath()

            // 如果是服务器下载的文件，需要通知下载器去下载文件到本地了
            if (localPathString.startsWith("http://") || localPathString.startsWith("https://")) {
                // An empty localPath plus the original address in remotePath marks the entry as
                // waiting for download.
                localPath.setLocalPath("")
                localPath.setRemotePath(localPathString)
                needDownloadList.add(localPath)

            } else {
                // 如果本地文件，需要拷贝去用户文件夹去
                val localFileRealPath = localPath.getLocalFileRealPath()
                // A random name avoids clashes between files with the same source name.
                val fileName = getFileName(localFileRealPath)

                val destFile = File(diaryImageDir, fileName)
                // copyImage is used for audio files as well; its second value is the destination
                // path.
                val resultPair = BitmapUtils.copyImage(
                    localFileRealPath, destFile.absolutePath
                )

                if (resultPair.first) {
                    // 是否是音频文件 如果是要往路径添加时长
                    val extra = if (localPath.isAudioFile()) {
                        "?" + localPath.audioDuration
                    } else {
                        ""
                    }
                    localPath.setLocalPath("file://" + resultPair.second + extra)
                } else {
                    // Returns at the first failed copy; entries processed earlier are already
                    // changed and their copies stay on disk.
                    return null
                }
            }
        }

        // Downloads are started only after all local copies succeed, as one batch for this root.
        if (!needDownloadList.isEmpty()) {
            val startDownloadSuccess =
                DiaryFileUpDownloader().startDownloadWithRandomName(rootPathName, needDownloadList)
            if (!startDownloadSuccess) {
                return null
            }
        }
        return localPaths
    }

    /**
     * 获取文件名 保留原图片后缀名
     *
     * @param path 图片路径
     * @return 去掉横线的 UUID 加后缀名
     */

    private fun getFileName(path: String): String {
        var path = path
        if (path.startsWith("file://")) {
            path = path.replace("file://", "")
        }

        val suffixIndex = path.lastIndexOf(".")
        val suffix: String

        suffix = if (suffixIndex != -1) {
            path.substring(path.lastIndexOf("."))
        } else {
            ".jpg"
        }

        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "") + suffix
    }

    /**
     * 获取日记目录目录
     *
     * @param userId 本地用户ID
     * @return File
     */

    private fun getDiaryCacheDir(userId: String): File {
        // getExternalFilesDir(null) is the app's own external files area.
        val outFile = File(
            MainApplication.mContext.getExternalFilesDir(null),
            "QianNote" + File.separator + userId
        )

        if (!outFile.exists()) {
            outFile.mkdirs()
        }

        return outFile
    }

    /**
     * Failures inside the copy loop are caught, but close() in finally can still throw IOException
     * to the caller.
     */
    @Throws(IOException::class)
    fun saveFileToDiaryCache(
        body: ResponseBody,
        userId: String,
        fileName: String
    ): Pair<Boolean, String> {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            inputStream = body.byteStream()

            val diaryCacheDir = getDiaryCacheDir(userId)

            val localFile = File(diaryCacheDir, fileName)
            outputStream = FileOutputStream(localFile)

            // Streams the body in 4096-byte chunks so the whole file never sits in memory.
            val buffer = ByteArray(4096)

            var length: Int
            while ((inputStream.read(buffer)).also { length = it } != -1) {
                outputStream.write(buffer, 0, length)
            }

            outputStream.flush()
            return Pair(true, "file://" + localFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            // An empty path signals failure; any partly written file is left in place.
            return Pair(false, "")

        } finally {
            if (inputStream != null) {
                inputStream.close()
            }

            if (outputStream != null) {
                outputStream.close()
            }
        }
    }

    /**
     * 释放日记图片和文件资源
     *
     * @param imgList        图片路径列表
     * @param audioList      音频路径列表
     */
    fun deleteDiaryLocalFileIfNecessary(
        imgList: List<FilePath>,
        audioList: List<FilePath>
    ) {
        // Entries with an empty real path are skipped, such as items whose download has not
        // produced a local file.
        for (image in imgList) {
            val localFileRealPath = image.localFileRealPath
            if (!localFileRealPath.isEmpty()) {
                val file = File(localFileRealPath)
                file.delete()
            }
        }
        for (localFile in audioList) {
            val localFileRealPath = localFile.localFileRealPath
            if (localFileRealPath.isEmpty()) continue
            val file = File(localFileRealPath)
            file.delete()
        }
    }

    /**
     * A null list is a no-op; unlike deleteDiaryLocalFileIfNecessary, empty real paths are not
     * filtered out here.
     */
    fun freeDiaryDeletedLocalFiles(toDeleteStoragePaths: List<FilePath>?) {
        toDeleteStoragePaths?.forEach {
            File(it.localFileRealPath).delete()
        }
    }
}
