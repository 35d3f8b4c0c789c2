/*
 * Uploads batches of local diary files to object storage and downloads remote files into a
 * per-user diary cache, and can stamp a nickname watermark onto images before they are uploaded.
 * For upload, startUpload sizes the shared latch mCounter to the list and calls uploadFileToOBS.
 * On the io scheduler that optionally watermarks the files, fetches an upload token, then runs
 * uploadFilesImpl, which PUTs every file asynchronously and blocks on the latch; the listener gets
 * the outcome on the main thread. Downloads follow the same pattern: startDownload sizes the
 * latch, then downloadFilesImpl enqueues the GETs and waits.
 */
package com.zhy.qianyan.shorthand.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Pair;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.bean.UploadTokenBean;
import com.zhy.qianyan.shorthand.callback.FileProcessListener;
import com.zhy.qianyan.shorthand.diary.DiaryResUtil;
import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository;
import com.zhy.qianyan.shorthand.utils.DensityUtils;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.QYBitmapUtil;
import com.zhy.qianyan.shorthand.utils.ScreenUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 用户图片上传下载
 */

public class DiaryFileUpDownloader {

    /**
     * Shared between the start methods and the Impl methods: created with one count per file, and
     * each failure or completion branch in the Impl methods counts it down for its file. It must
     * be created by a start method before uploadFilesImpl or downloadFilesImpl runs, and each
     * start call replaces it.
     */
    private CountDownLatch mCounter;

    //上传文件
    public boolean startUpload(List<FilePath> imagePaths, FileProcessListener listener) {
        // On an empty list the listener hears success with no error at once, on the caller's
        // thread. Here the listener is dereferenced without a null check, so it must be non-null.
        // Returning false means no upload was started, not that anything failed.
        if (StringUtils.isEmpty(imagePaths)) {
            //兼容无需上传文件的情况
            listener.onFileProcessResult(true, null);
            return false;
        }
        // Sized before the async chain starts, so the latch exists by the time uploadFilesImpl
        // counts it down on the io thread.
        mCounter = new CountDownLatch(imagePaths.size());
        uploadFileToOBS(imagePaths, listener);
        return true;
    }

    /**
     * Same as the overload above, except that images flagged as watermarkable are stamped with
     * nickName before upload, and the token is requested with true instead of false.
     */
    public boolean startUpload(String nickName, List<FilePath> imagePaths, FileProcessListener listener) {
        if (StringUtils.isEmpty(imagePaths)) {
            //兼容无需上传文件的情况
            listener.onFileProcessResult(true, null);
            return false;
        }
        mCounter = new CountDownLatch(imagePaths.size());
        uploadFileToOBS(nickName, imagePaths, listener);
        return true;
    }

    //下载文件
    public boolean startDownload(String userId, List<FilePath> filePaths) {
        // Nothing to download counts as success. Otherwise this blocks the caller until every file
        // finishes or the 60-second wait in downloadFilesImpl ends, and returns that method's
        // result.
        if (StringUtils.isEmpty(filePaths)) {
            return true;
        }
        mCounter = new CountDownLatch(filePaths.size());
        return downloadFilesImpl(userId, filePaths, false);
    }

    public boolean startDownloadWithRandomName(String userId, List<FilePath> filePaths) {
        if (StringUtils.isEmpty(filePaths)) {
            return false;
        }
        mCounter = new CountDownLatch(filePaths.size());
        // The download outcome is discarded. After blocking like startDownload, this returns true
        // whenever the list was non-empty, even if files failed.
        downloadFilesImpl(userId, filePaths, true);
        return true;
    }


    /**
     * The token is fetched synchronously inside flatMap on the io thread. A token that is not ok
     * throws, and RxJava routes the exception to the error consumer, which reports false with that
     * exception. Calling this without startUpload leaves mCounter unset or stale.
     */
    public void uploadFileToOBS(List<FilePath> localFilePaths, FileProcessListener listener) {
        Observable.just(localFilePaths)
                .flatMap((Function<List<FilePath>, ObservableSource<UploadTokenBean>>) filePaths ->
                {

                    UploadTokenBean tokenBean = CommonRepository.Companion.getInstance().getFileUploadToken(false, filePaths);
                    if (tokenBean.isOk()) {
                        return Observable.just(tokenBean);
                    } else {
                        throw new RuntimeException("file upload token failed: errCode=" + tokenBean.getReturn_code() + ", errMsg=" + tokenBean.getReturn_msg());
                    }
                })
                .flatMap((Function<UploadTokenBean, ObservableSource<Boolean>>) tokenBean -> Observable.just(uploadFilesImpl(localFilePaths, tokenBean)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // Unlike the empty-list path in startUpload, both result paths here tolerate a
                    // null listener.
                    if (listener != null) {
                        listener.onFileProcessResult(b, null);
                    }
                }, e -> {
                    if (listener != null) {
                        listener.onFileProcessResult(false, e);
                    }
                });
    }

    /**
     * The watermark step runs first, rewriting the local image files in place on the io thread. As
     * a result, the later upload sends the watermarked bytes.
     */
    public void uploadFileToOBS(String nickName, List<FilePath> localFilePaths, FileProcessListener listener) {
        Observable.just(localFilePaths)
                .flatMap((Function<List<FilePath>, ObservableSource<List<FilePath>>>) filePaths -> {
                    // The per-file watermark results are ignored. printMarkToBitmap catches its
                    // own exceptions, so a file that cannot be stamped is still uploaded unmarked.
                    printWaterMarkIfNecessary(nickName, filePaths);
                    return Observable.just(filePaths);
                })
                .flatMap((Function<List<FilePath>, ObservableSource<UploadTokenBean>>) filePaths ->
                {

                    UploadTokenBean tokenBean = CommonRepository.Companion.getInstance().getFileUploadToken(true, filePaths);
                    if (tokenBean.isOk()) {
                        return Observable.just(tokenBean);
                    } else {
                        throw new RuntimeException("file upload token failed: errCode=" + tokenBean.getReturn_code() + ", errMsg=" + tokenBean.getReturn_msg());
                    }
                })
                .flatMap((Function<UploadTokenBean, ObservableSource<Boolean>>) tokenBean -> Observable.just(uploadFilesImpl(localFilePaths, tokenBean)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    if (listener != null) {
                        listener.onFileProcessResult(b, null);
                    }
                }, e -> {
                    if (listener != null) {
                        listener.onFileProcessResult(false, e);
                    }
                });
    }

    /**
     * Only entries whose isFileWaterMarkable is true are touched. Each one is overwritten at its
     * local real path.
     */
    private void printWaterMarkIfNecessary(String nickName, List<FilePath> filePaths) {
        if (StringUtils.isEmpty(filePaths)) {
            return;
        }

        for (FilePath filePath : filePaths) {
            if (filePath.isFileWaterMarkable()) {
                printMarkToBitmap(filePath.getLocalFileRealPath(), nickName);
            }
        }
    }

    /**
     * Pairs localFilePaths[i] with fileInfoList[i] by index and PUTs each file without waiting,
     * then blocks on mCounter. A single false from any file, whether from a missing file, an
     * exception, a transport failure or a non-2xx reply, makes the whole batch false.
     */
    public boolean uploadFilesImpl(List<FilePath> localFilePaths, UploadTokenBean uploadTokenBean) {
        // A one-element array, because the anonymous Callback can only capture effectively final
        // locals but still needs to record failure.
        final boolean[] isSuccess = {true};
        List<UploadTokenBean.FileUploadInfo> fileInfoList = uploadTokenBean.fileInfoList;
        if (StringUtils.isEmpty(localFilePaths) || StringUtils.isEmpty(fileInfoList)) {
            return false;
        }
        // For example, three paths and two upload infos return false before any request is sent,
        // and the latch is not counted down.
        if (localFilePaths.size() != fileInfoList.size()) {
            return false;
        }
        for (int i = 0; i < localFilePaths.size(); i++) {
            final FilePath filePath = localFilePaths.get(i);
            UploadTokenBean.FileUploadInfo fileUploadInfo = fileInfoList.get(i);
            File file = fileUploadInfo.getLocalFile();
            if (file == null) {
                // Nothing to upload for this entry: the batch fails, and the latch still counts it.
                isSuccess[0] = false;
                mCounter.countDown();
                continue;
            }
            try {
                // Both the bytes and the media type come from the token's upload info, not from
                // the FilePath at the same index.
                RequestBody body = RequestBody.create(MediaType.parse(fileUploadInfo.getFileMediaType()), file);
                Request request = new Request.Builder()
                        .header("Authorization", fileUploadInfo.getFileAuthorization())
                        .header("Date", fileUploadInfo.getFileUploadDate())
                        .header("Content-Type", fileUploadInfo.getFileMediaType())
                        .url(uploadTokenBean.getFileUploadUrl(fileUploadInfo))
                        .put(body)
                        .build();

                // A new client is built for each file. The write timeout is longer than the read
                // timeout because the request body carries the file.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();

                Call call = okHttpClient.newCall(request);
                // enqueue returns at once and the callback runs on OkHttp's dispatcher threads, so
                // all files upload concurrently and the await below collects them.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        isSuccess[0] = false;
                        mCounter.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The remote path is set only on a 2xx reply. For audio, the duration
                            // is appended as a query, so a duration of 12 gives the access URL
                            // followed by "?12".
                            String params = filePath.isAudioFile() ? ("?" + filePath.getAudioDuration()) : "";
                            filePath.setRemotePath(uploadTokenBean.getFileAccessUrl(fileUploadInfo) + params);
                        } else {
                            isSuccess[0] = false;
                        }
                        mCounter.countDown();
                    }
                });
            } catch (Throwable throwable) {
                // The stack trace is rendered to a string so that it can go into a single warning
                // log line.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                LogUtil.w("uploadFailed: " + sw.toString());

                isSuccess[0] = false;
                mCounter.countDown();
            }

        }
        // Blocks the calling thread until every callback has counted down or 60 seconds pass (then
        // the batch fails). When reached through uploadFileToOBS, that thread is on the io scheduler.
        try {
            // await returns false when the 60 seconds pass with counts still outstanding, and that
            // fails the batch even if the remaining uploads later succeed.
            if (!mCounter.await(60, TimeUnit.SECONDS)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return isSuccess[0];
    }


    /**
     * Downloads each remote real path with a GET and saves the body through DiaryResUtil into the
     * user's diary cache. independentFile chooses between a random name and the URL's last path
     * segment. The local path is set only when the save reports success; a failed save does not
     * mark the batch as failed.
     */
    public boolean downloadFilesImpl(String userId, List<FilePath> remoteFilePath, boolean independentFile) {
        final boolean[] isSuccess = {true};
        if (StringUtils.isEmpty(remoteFilePath)) {
            return false;
        }
        for (int i = 0; i < remoteFilePath.size(); i++) {
            final FilePath filePath = remoteFilePath.get(i);
            final String remoteUrl = filePath.getRemoteFileRealPath();
            // An unparseable URL makes Request.Builder.url throw. The catch below then counts that
            // file as a failure.
            try {
                // The read timeout is the longer one here because the response body is the file.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder().url(remoteUrl).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        isSuccess[0] = false;
                        mCounter.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String fileName;
                            if (independentFile) {
                                // The random name is a UUID with its dashes removed, giving 32 hex
                                // characters, and always ends in .jpg whatever the content is.
                                fileName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                            } else {
                                // A URL ending in "/dir/img_1.png" yields "img_1.png". A URL with
                                // no slash gives lastIndexOf -1 + 1 = 0, so the whole URL is used.
                                fileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
                            }

                            Pair<Boolean, String> result = DiaryResUtil.INSTANCE.saveFileToDiaryCache(response.body(), userId, fileName);
                            if (result.first) {
                                filePath.setLocalPath(result.second);
                            }
                        } else {
                            isSuccess[0] = false;
                        }

                        mCounter.countDown();
                    }
                });
            } catch (Throwable throwable) {
                isSuccess[0] = false;
                mCounter.countDown();
            }
        }
        try {
            // Downloads still running after 60 seconds fail the batch.
            if (!mCounter.await(60, TimeUnit.SECONDS)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return isSuccess[0];

    }

    /**
     * Decodes the image, copies it onto a new bitmap, draws "nickName@浅言" in white near the
     * bottom-right corner, and overwrites the same file as JPEG at quality 100. It returns the
     * compress result, or false for a missing path, a failed bitmap allocation or any exception.
     */
    public boolean printMarkToBitmap(String filePathStr, String nickName) {
        String markText = nickName + "@浅言";
        if (StringUtils.isEmpty(filePathStr)) {
            return false;
        }
        File file = new File(filePathStr);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        FileInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        Bitmap source = null;
        Bitmap bitmap = null;
        boolean result = false;
        try {
            inputStream = new FileInputStream(file);
            // decodeStream returns null for undecodable data. getWidth then throws, the catch
            // below logs the exception, and the method returns false.
            source = BitmapFactory.decodeStream(inputStream);
            int width = source.getWidth();
            int height = source.getHeight();
            bitmap = QYBitmapUtil.createBitmap(width, height);
            if (bitmap == null) {
                return false;
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, 0, 0, null);
            Rect bounds = new Rect();
            TextPaint textPaint = new TextPaint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);//抗锯齿
            textPaint.setDither(true);
            textPaint.setFilterBitmap(true);
            // The offsets and text size are scaled by width / screenWidth, so the mark keeps the
            // same proportion to the image that 15dp and 10sp have to the screen. For example, on
            // a 1080-wide screen with dp2px(15) = 45, a 2160-wide image gets offsetX 90.
            int screenWidth = ScreenUtils.getScreenWidth(MainApplication.mContext);
            float offsetY = DensityUtils.dp2px(MainApplication.mContext, 15);
            float offsetX = DensityUtils.dp2px(MainApplication.mContext, 15) * (float) width / (float) screenWidth;
            textPaint.setTextSize(DensityUtils.sp2px(MainApplication.mContext, 10) * (float) width / (float) screenWidth);
            textPaint.getTextBounds(markText, 0, markText.length(), bounds);
            // The baseline x is width minus the text width minus offsetX. For y, offsetY is scaled
            // again by the width ratio: a 3000-high image with offsetY 45 and ratio 2 puts the
            // baseline at 2910.
            canvas.drawText(markText, width - bounds.width() - offsetX, height - offsetY * width / screenWidth, textPaint);
            canvas.save();
            canvas.restore();

            // The output is opened only after drawing is finished. Because the source is fully
            // decoded into memory, truncating the same file here does not affect the drawn image.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // The finally block closes both streams and recycles both bitmaps on every exit,
            // including the early return when createBitmap yields null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return result;
    }

}
