/*
 * Merges the image and audio attachments of an edited diary with the ones it already holds, and
 * copies new local files into a per-user cache directory or downloads remote ones there. It also
 * removes cached files that are no longer referenced and pushes diaries to the server. The merge
 * methods change the note's path lists and return a success flag plus the files the caller should
 * later pass to freeDiaryDeletedLocalFiles. A modified diary's unsynced files are uploaded through
 * DiaryFileUpDownloader before its sync JSON is sent through CommonRepository. Results come back
 * through listener callbacks.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.bean.PushDiaryResultBean;
import com.zhy.qianyan.shorthand.callback.DiaryPushListener;
import com.zhy.qianyan.shorthand.callback.FileProcessListener;
import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader;
import com.zhy.qianyan.shorthand.net.OnRepositoryCallback;
import com.zhy.qianyan.shorthand.net.repository.CommonRepository;
import com.zhy.qianyan.shorthand.receiver.MyBroadcastReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

public class DiaryCacheUtil {

    /**
     * Entries of the edited list that equal an old entry keep the old FilePath object, and the
     * rest are copied into the cache. Example: old [A, B] and edited [B, C] give result [B, C'],
     * where C' is the stored copy; A is left over and returned as deleted. If any new file fails
     * to store, it returns (false, empty list) at once, before setImg_path runs.
     */
    public static Pair<Boolean, List<FilePath>> mergeImageFileForEditedDiary(String mNickName, QianNote mEditedQianNote, List<FilePath> editedImgPathList) {
        List<FilePath> deletedFileList = new ArrayList<>();
        List<FilePath> oldImgPathList = mEditedQianNote.getImg_path();
        if (StringUtils.isEmpty(editedImgPathList) && StringUtils.isEmpty(oldImgPathList)) {
            //No image file attached in origin and now
            return new Pair<>(true, deletedFileList);
        }

        if (StringUtils.isEmpty(editedImgPathList) && !StringUtils.isEmpty(oldImgPathList)) {
            //All image files attached previously are deleted
            deletedFileList.addAll(oldImgPathList);
            // addAll runs before clear so the returned deleted list still holds the references
            // after the old list is emptied.
            oldImgPathList.clear();
            return new Pair<>(true, deletedFileList);
        }

        if (!StringUtils.isEmpty(editedImgPathList) && StringUtils.isEmpty(oldImgPathList)) {
            //Add NEW image file
            List<FilePath> storedFileList = storeResourceToLocalStorage(mNickName, editedImgPathList);
            if (storedFileList != null) {
                mEditedQianNote.setImg_path(storedFileList);
            }
            // The flag is false when storing failed; the note's image list is then not replaced.
            return new Pair<>(storedFileList != null, deletedFileList);
        }

        List<FilePath> resultFileList = new ArrayList<>();

        for (int i = 0; i < editedImgPathList.size(); i++) {
            FilePath filePath = editedImgPathList.get(i);
            // indexOf matches by FilePath.equals. Removing each match from the old list means
            // whatever remains after the loop is exactly what the edit dropped. If an entry
            // appears twice in the edited list but once in the old list, the second copy is not
            // found and is stored as a new file.
            int oldFilePosition = oldImgPathList.indexOf(filePath);
            if (oldFilePosition != -1) {
                //Not NEW file, remove from origin and add to result
                FilePath originFilePath = oldImgPathList.remove(oldFilePosition);
                resultFileList.add(originFilePath);
            } else {
                //NEW file, copy to local cache and add new file info to result
                FilePath newFilePath = storeResourceToLocalStorage(mNickName, filePath);
                if (newFilePath != null) {
                    resultFileList.add(newFilePath);
                } else {
                    return new Pair<>(false, deletedFileList);
                }
            }
        }

        //Files to be deleted
        deletedFileList.addAll(oldImgPathList);

        //Add new image file info to diary
        mEditedQianNote.setImg_path(resultFileList);

        return new Pair<>(true, deletedFileList);
    }


    /**
     * Only the first element of the note's audio list is compared, so a diary is handled as having
     * at most one audio file. The four cases are: none before or now, removed, newly added, and
     * possibly replaced. Each returns the success flag and the files to free later.
     */
    public static Pair<Boolean, List<FilePath>> mergeAudioFileForEditedDiary(String mNickName, QianNote mEditedQianNote, FilePath editedAudioFilePath) {
        boolean mergeSuccess = true;
        List<FilePath> deletedFileList = new ArrayList<>();
        List<FilePath> originAudioPathList = mEditedQianNote.getAudio_path();
        if (editedAudioFilePath == null && StringUtils.isEmpty(originAudioPathList)) {
            //No audio attached in origin and now
            return new Pair<>(true, deletedFileList);
        }

        if (editedAudioFilePath == null && !StringUtils.isEmpty(originAudioPathList)) {
            //The attached audio file is deleted
            deletedFileList.addAll(originAudioPathList);
            originAudioPathList.clear();
            return new Pair<>(true, deletedFileList);
        }

        if (editedAudioFilePath != null && StringUtils.isEmpty(originAudioPathList)) {
            //Add audio file to diary
            FilePath resultAudioPath = storeResourceToLocalStorage(mNickName, editedAudioFilePath);
            if (resultAudioPath != null) {
                // The stored path is appended to the list returned by getAudio_path; unlike the
                // image merge, no setter is called.
                originAudioPathList.add(resultAudioPath);
            }
            return new Pair<>(resultAudioPath != null, deletedFileList);
        }

        FilePath originAudioPath = originAudioPathList.get(0);
        // An equal path means the audio is unchanged, so the method returns (true, empty list)
        // without copying anything.
        if (!editedAudioFilePath.equals(originAudioPath)) {
            //Audio file for this diary is required to be replaced by new selected audio file
            deletedFileList.add(originAudioPath);

            // The old entry is cleared before storing, so a failed copy leaves the list empty and
            // the flag false.
            originAudioPathList.clear();
            FilePath resultAudioPath = storeResourceToLocalStorage(mNickName, editedAudioFilePath);
            if (resultAudioPath != null) {
                originAudioPathList.add(resultAudioPath);
            }

            mergeSuccess = resultAudioPath != null;
        }
        return new Pair<>(mergeSuccess, deletedFileList);
    }

    /**
     * Wraps one path in a one-element list for the list overload and unwraps the result; returns
     * null when that overload returns null or an empty list.
     */
    private static FilePath storeResourceToLocalStorage(String mNickName, FilePath filePath) {
        List<FilePath> filePathList = new ArrayList<>();
        filePathList.add(filePath);
        List<FilePath> localFilePathList = storeResourceToLocalStorage(mNickName, filePathList);
        if (!StringUtils.isEmpty(localFilePathList)) {
            return localFilePathList.get(0);
        }

        return null;
    }


    /**
     * Mutates and returns the same FilePath objects. An http or https localPath is moved to the
     * remote path and queued for download. Any other path is copied from its real file path into
     * the cache directory under a random name. Returns null on the first failed copy or a failed
     * download, and returns the input null when the list is null.
     */
    public static List<FilePath> storeResourceToLocalStorage(String mNickName, List<FilePath> filePathList) {
        File diaryCacheDir = getDiaryCacheDir(mNickName);
        if (filePathList != null) {
            List<FilePath> filesNeedDownload = new ArrayList<>();
            for (int i = 0; i < filePathList.size(); i++) {
                FilePath filePath = filePathList.get(i);
                String localPath = filePath.getLocalPath();
                if (localPath.startsWith("http://") || localPath.startsWith("https://")) {
                    //Remote file: keep the url as remote path and download it into the local cache
                    filePath.setLocalPath("");
                    // localPath is cleared here and, for these entries, is filled in only by the
                    // downloader.
                    filePath.setRemotePath(localPath);
                    filesNeedDownload.add(filePath);
                } else {
                    String realFilePath = filePath.getLocalFileRealPath();

                    String randomName = getFileName(realFilePath);
                    File copyOfNewImg = new File(diaryCacheDir, randomName);

                    Pair<Boolean, String> result = BitmapUtils.copyImage(realFilePath, copyOfNewImg.getAbsolutePath());
                    if (result.first) {
                        String duration = "";
                        if (filePath.isAudioFile()) {
                            duration = "?" + filePath.getAudioDuration();
                        }
                        filePath.setLocalPath("file://" + result.second + duration);
                    } else {
                        return null;
                    }
                }
            }
            // Downloads start only after every local entry has been copied successfully.
            if (!StringUtils.isEmpty(filesNeedDownload)) {
                boolean result = new DiaryFileUpDownloader().startDownloadWithRandomName(mNickName, filesNeedDownload);
                if (!result) {
                    return null;
                }
            }
        }
        return filePathList;
    }


    private static String getFileName(String filePath) {
        if (filePath.startsWith("file://")) {
            filePath = filePath.replace("file://", "");
        }
        int index = filePath.lastIndexOf(".");
        String postfix = ".jpg";
        if (index != -1) {
            postfix = filePath.substring(filePath.lastIndexOf("."));
        }
        return UUID.randomUUID().toString().replace("-", "") + postfix;
    }


    /**
     * Resolves to <app external files dir>/QianNote/<nickname>. It creates the directory when
     * missing and ignores the result of mkdirs, so callers may still get a directory that does not
     * exist.
     */
    public static File getDiaryCacheDir(String mNickName) {
        File diaryCacheDir = new File(MainApplication.mContext.getExternalFilesDir(null), "QianNote" + File.separator + mNickName);
        if (!diaryCacheDir.exists()) {
            diaryCacheDir.mkdirs();
        }
        return diaryCacheDir;
    }


    public static Pair<Boolean, String> saveFileToDiaryCache(ResponseBody body, String mNickName, String fileRandomName) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len;
        FileOutputStream fos = null;
        try {
            is = body.byteStream();

            File diaryCacheDir = getDiaryCacheDir(mNickName);
            File file = new File(diaryCacheDir, fileRandomName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            String localPath = "file://" + file.getAbsolutePath();
            return new Pair<>(true, localPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ignore) {
                }
        }
        return new Pair<>(false, "");
    }


    /**
     * Does nothing if the file is missing. Otherwise it inserts the image into MediaStore, then
     * broadcasts REFRESH_ALBUM with the file Uri and name as extras. insertImage can throw
     * FileNotFoundException, which is caught and printed here.
     */
    public static void refreshAlbum(Context context, File file) {
        /*通知相册更新*/
        try {
            if (file.exists()) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                Uri cameraUri = Uri.fromFile(file);
                Intent sendBroadcast = new Intent(MyBroadcastReceiver.REFRESH_ALBUM);
                sendBroadcast.putExtra("Uri", cameraUri.toString());
                sendBroadcast.putExtra("fileName", file.getName());
                context.sendBroadcast(sendBroadcast);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the cached file of every image and of the first audio entry, skipping entries with
     * an empty real path, then clears both lists. A null note is a no-op, and the results of
     * delete are ignored.
     */
    public static void deleteDiaryLocalFileIfNecessary(QianNote qianNote) {
        if (qianNote == null) {
            return;
        }

        List<FilePath> imgPathList = qianNote.getImg_path();
        if (!StringUtils.isEmpty(imgPathList)) {
            for (FilePath filePath : imgPathList) {
                String localFileRealPath = filePath.getLocalFileRealPath();
                if (!StringUtils.isEmpty(localFileRealPath)) {
                    File cachedFile = new File(localFileRealPath);
                    cachedFile.delete();
                }
            }
            imgPathList.clear();
        }

        List<FilePath> audioPathList = qianNote.getAudio_path();
        if (!StringUtils.isEmpty(audioPathList)) {
            FilePath filePath = audioPathList.get(0);
            String localFileRealPath = filePath.getLocalFileRealPath();
            if (!StringUtils.isEmpty(localFileRealPath)) {
                File cachedFile = new File(localFileRealPath);
                cachedFile.delete();
            }
            audioPathList.clear();
        }

    }

    /**
     * Deletes the file behind each entry returned by the merge methods; a null list is a no-op.
     */
    public static void freeDiaryDeletedLocalFiles(List<FilePath> deletedFileList) {
        if (deletedFileList != null) {
            for (FilePath filePath : deletedFileList) {
                File cachedFile = new File(filePath.getLocalFileRealPath());
                cachedFile.delete();
            }
        }
    }


    /**
     * Internal callback that carries the push result and the note from pushDiaryToServerImpl to
     * the push wrappers.
     */
    private interface OnDiaryUploadListener {
        void onDiaryUploadResult(boolean isSuccess, String resultMsg, QianNote qianNote);
    }

    /**
     * Dispatches by sync state: an unsynced local or modified diary is pushed with its files, and
     * a deleted diary is pushed as a deletion. In any other state the method does nothing and
     * never calls the listener.
     */
    public static void pushDiaryToServer(QianNote qianNote, String mNickName, DiaryPushListener listener) {
        if (qianNote.isUnSyncLocalDiary() || qianNote.isSyncModifiedDiary()) {
            pushModifiedDiary(qianNote, mNickName, listener);
        } else if (qianNote.isSyncDeletedDiary()) {
            pushDeletedDiary(qianNote, listener);
        }
    }


    private static void pushModifiedDiary(QianNote qNote, String mNickName, DiaryPushListener listener) {
        List<FilePath> unSyncedFileList = qNote.getUnSyncedFileList();
        OnDiaryUploadListener uploadListener = new OnDiaryUploadListener() {
            @Override
            public void onDiaryUploadResult(boolean isSuccess, String resultMsg, QianNote qianNote) {
                if (isSuccess) {
                    // The note passed in is the same qNote object that pushDiaryToServerImpl
                    // received, so qNote is marked synced before the outer listener sees it.
                    qianNote.setDiarySynced();
                }
                if (listener != null) {
                    listener.onModifyDiaryPushResult(isSuccess, resultMsg, qNote);
                }
            }
        };
        if (StringUtils.isEmpty(unSyncedFileList)) {
            //No files need upload to cloud
            pushDiaryToServerImpl(qNote, uploadListener);
        } else {
            //Need upload to cloud
            DiaryFileUpDownloader fileUpDownloader = new DiaryFileUpDownloader();
            // The diary JSON is sent only after the upload reports success, so the server never
            // receives a diary whose files failed to upload.
            fileUpDownloader.startUpload(mNickName, unSyncedFileList, new FileProcessListener() {
                @Override
                public void onFileProcessResult(boolean isSuccess, Throwable error) {
                    if (isSuccess) {
                        pushDiaryToServerImpl(qNote, uploadListener);
                    } else if (listener != null) {
                        // The full stack trace of the error becomes the message, or "unknown
                        // error" when no Throwable is given.
                        String errorMsg = "unknown error";
                        if (error != null) {
                            StringWriter writer = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(writer);
                            error.printStackTrace(printWriter);
                            errorMsg = writer.toString();
                        }
                        listener.onModifyDiaryPushResult(false, errorMsg, qNote);
                    }
                }
            });
        }
    }

    private static void pushDeletedDiary(QianNote qNote, DiaryPushListener listener) {
        pushDiaryToServerImpl(qNote, new OnDiaryUploadListener() {
            @Override
            public void onDiaryUploadResult(boolean isSuccess, String resultMsg, QianNote qianNote) {
                if (listener != null) {
                    listener.onDeleteDiaryPushResult(isSuccess, resultMsg, qNote);
                }
            }
        });
    }


    /**
     * Sends the note's sync JSON. It reports success only when the server result is successful and
     * updateAfterPush returns true; because of short-circuit evaluation, updateAfterPush is not
     * called when the server reports failure. On failure the message is return_msg.
     */
    private static void pushDiaryToServerImpl(QianNote qianNote, OnDiaryUploadListener listener) {
        String diaryJson = qianNote.toSyncJSON();

        CommonRepository.getInstance().pushDiaryToServer(diaryJson, new OnRepositoryCallback<PushDiaryResultBean>() {
            @Override
            public void onSuccess(PushDiaryResultBean pushDiaryResultBean) {
                boolean isPushSuccess = pushDiaryResultBean.isSuccess();
                if (isPushSuccess && qianNote.updateAfterPush(pushDiaryResultBean)) {
                    if (listener != null) {
                        listener.onDiaryUploadResult(true, "success", qianNote);
                    }
                } else {
                    if (listener != null) {
                        listener.onDiaryUploadResult(false, pushDiaryResultBean.return_msg, qianNote);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The stack trace is only formatted when there is a listener to receive it.
                String errorMsg = "unknown error";
                if (listener != null) {
                    if (error != null) {
                        StringWriter writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        error.printStackTrace(printWriter);
                        errorMsg = writer.toString();
                    }
                    listener.onDiaryUploadResult(false, errorMsg, qianNote);
                }
            }
        });
    }


}
