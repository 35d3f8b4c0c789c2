/*
 * Plays raw 16 kHz mono 16-bit PCM, from a local path or a downloaded URL, through a shared
 * AudioTrack in stream mode. startPlay opens the source, takes transient audio focus and starts a
 * worker thread that reads the file in chunks and writes them to the track until no data remains.
 * stopPlay is called either by that worker at the end or by a caller, and it releases the track,
 * the focus and the stream. Only the thread stored in playThread may keep playing or clean up, so
 * replacing or clearing that field is how an older playback is told to stop. After a release, the
 * track is rebuilt on the next startPlay.
 */
package com.zhy.qianyan.shorthand.asr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.zhy.qianyan.shorthand.utils.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: 播放录音
 */
public class AudioTrackManager {

    public static final String TAG = "AudioTrackManager";
    private static AudioTrackManager mInstance;

    private DataInputStream dis;
    /**
     * Declared volatile because the worker compares this field with itself on each loop pass while
     * other threads replace or clear it.
     */
    private volatile Thread playThread;
    private boolean isStart = false;
    private AudioTrack audioTrack;                //AudioTrack
    /**
     * Minimum buffer for the track format; the worker reads chunks of this size, and the track is
     * created with twice this size.
     */
    private int bufferSize;                //最小缓冲区大小
    private boolean isPlay = false;
    private Context mContext;
    private AudioManager audioManager;
    public AudioTrackManager(Context context) {
        mContext = context;
        // At 16000 samples per second and 2 bytes per mono sample, 32000 bytes make one second of
        // audio.
        bufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        createAudioTrack();
    }

    private void createAudioTrack() {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);//创建AudioTrack
    }


    // 单例模式
    public static AudioTrackManager getInstance(Context context) {
        // Double-checked creation; the first caller's Context is the one kept.
        if (mInstance == null) {
            synchronized (AudioTrackManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioTrackManager(context);
                }
            }
        }
        return mInstance;
    }

    //采用Runnable接口
    Runnable playRunnable = new Runnable() {
        public void run() {
            try {

                //设置线程的优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Per-chunk buffer; each read fills at most bufferSize bytes.
                byte[] tempBuffer = new byte[bufferSize];
                int readCount = 0;
                // Playback ends when no bytes remain available, when stopPlay clears isPlay, or
                // when a newer start or a stop has let this thread go.
                while (dis.available() > 0 && isPlay && playThread == Thread.currentThread()) {
                    readCount = dis.read(tempBuffer);
                    // Only a positive count is written; a count of zero, -1 or an AudioTrack error
                    // code skips the chunk, and the loop condition is checked again.
                    if (readCount == AudioTrack.ERROR_INVALID_OPERATION || readCount == AudioTrack.ERROR_BAD_VALUE || readCount == 0 || readCount == -1) {
                        continue;
                    }
                    // 一边播放一边写入语音数据
                    audioTrack.play();
                    // In stream mode this write blocks until the track accepts the bytes, which
                    // paces reading to playback speed.
                    audioTrack.write(tempBuffer, 0, readCount);
                }
                // The track is released and set to null here, so the next startPlay creates a new
                // one. A thread that was let go leaves the track to the playback that replaced it.
                if (playThread == Thread.currentThread()) {
                    stopPlay();  //释放AudioTrack资源
                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    };

    /************
     * 释放线程
     */
    private void destroyThread() {
        try {
            isStart = false;
            // Only a thread in RUNNABLE state gets a 500 ms pause on the caller's thread and then
            // an interrupt. playThread ends up null in every case, which makes the old worker's
            // identity check fail and its loop exit.
            if (null != playThread && Thread.State.RUNNABLE == playThread.getState()) {
                try {
                    Thread.sleep(500);
                    playThread.interrupt();
                } catch (Exception e) {
                    playThread = null;
                }
            }
            playThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playThread = null;
        }
    }

    /**************
     * 启动播放线程
     **************/
    private void startThread() {
        // Clears any previous worker first, so the null check below holds unless another thread
        // stored a worker in between.
        destroyThread();
        isStart = true;
        if (playThread == null) {
            playThread = new Thread(playRunnable);
            playThread.start();
        }
    }

    private void setPath(String path) throws Exception {
        LogUtil.d(TAG,"path =" + path);
        // A path that matches the web-URL pattern or is a valid URL is downloaded first and
        // replaced by the local file path.
        if(Patterns.WEB_URL.matcher(path).matches() || URLUtil.isValidUrl(path)){
            LogUtil.d(TAG,"online audio");
            path = downLoader(path);
        }
        File file = new File(path);
        // The worker reads from this stream, so it must be set before startThread.
        dis = new DataInputStream(new FileInputStream(file));
    }


    /**
     * 录音文件链接下载到本地
     * @param url 录音文件链接
     * @return 本地文件路径，下载失败时为空串
     */
    private String downLoader(String url){
        URL myURL = null;
        InputStream is = null;
        String downFile = "";
        FileOutputStream fos = null;
        File file = null;
        try {
            // The cache name is the text after the last '/'. For example, ".../a/b.pcm" becomes
            // b.pcm in the tmp directory, so two URLs with the same ending share one file.
            String name = url.substring(url.lastIndexOf("/") + 1);
            String path = mContext.getExternalFilesDir("tmp").getPath();
            downFile  =path + File.separator+name;
            LogUtil .e(TAG,"AudioTrackManager cacheFile ="+ downFile);
            File path2 = new File(path);
            if (!path2.exists()) {
                path2.mkdirs();
            }
            file = new File(downFile);
            // An existing cached file is returned without any network request.
            if (file.exists()) {// 如果这个已经在sd卡上存在，就直接吧字符串返回即可
                LogUtil.d(TAG,"file is exist :"+downFile);
                return downFile;
            }
            LogUtil.d(TAG,"file is not exist :"+downFile);
            file.createNewFile();

            fos = new FileOutputStream(file);
            myURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
            //设置超时间为3秒
            conn.setConnectTimeout(3000);
            //设置请求头
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            is = conn.getInputStream();
            //读取大小
            int bufferSize;
            //缓冲数组
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until the stream ends. Any failure deletes the partial file
            // and returns an empty string, so a later call does not reuse an incomplete download.
            while ((bufferSize = is.read(buffer)) != -1) {
                LogUtil.d(TAG,"online readbuttfer len ="+bufferSize);
                fos.write(buffer, 0, bufferSize);
            }
            // The stream is closed here and again in finally; closing an already closed
            // FileOutputStream has no effect.
            fos.close();
        } catch (Exception e) {
            LogUtil.d(TAG,"error in audio downloader"+ e.toString());
            if(file!= null){
                file.delete();
            }
            downFile = "";
        } finally {
            try {
                if(fos != null ){
                    fos.close();
                }
                if(is != null ){
                    is.close();
                }
            } catch (IOException e) {
                LogUtil.d(TAG,"error in audio downloader"+ e.toString());
            }
        }
        return downFile;
    }
    /**************
     * 开始播放
     **************/
    public void startPlay(String path) {
        try {
            // stopPlay sets the track to null, so a fresh track is made here for each start that
            // follows a stop.
            if (null == audioTrack) {
                createAudioTrack();
            }

            LogUtil.d(TAG, "path = " + path);

            // isPlay is set before the old thread is cleared; the new worker needs it to be true
            // to enter its loop.
            isPlay = true;

            requestAudioFocus();

            // A clip still playing is let go before the stream it reads is replaced.
            destroyThread();
            // A failure opening or downloading the path is caught below, so no thread starts and
            // isPlay stays true.
            setPath(path);//设置路径

            startThread(); //开始边播放
        } catch (Exception t) {
            t.printStackTrace();
            LogUtil.d(TAG, "error = " + t.toString());
        }
    }

    /**
     * 释放焦点
     */
    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(null);
    }

    /**
     * 获取焦点
     */
    private void requestAudioFocus() {
        // Request audio focus for play back
        int audioFocus = audioManager.requestAudioFocus(null,
                // Use the music stream. 音乐播放模式
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT // 暂时获取焦点状态
        );
        // Both outcomes are only logged; playback goes ahead even when focus is denied.
        if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtil.d(TAG, "AudioManager request Audio Focus result = " + audioFocus);
        } else {
            LogUtil.d(TAG, "AudioManager request Audio Focus result = " + audioFocus);
        }
    }

    /**************
     * 释放资源
     **************/
    public void stopPlay() {
        try {
            // Clearing isPlay and then playThread stops the worker at its next loop check.
            isPlay = false;
            destroyThread();
            abandonAudioFocus();
            if (audioTrack != null) {
                // stop is called only on an initialized track; flush and release follow in either
                // case, and the track is dropped so that startPlay rebuilds it.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
                if (audioTrack != null) {
                    audioTrack.flush();
                    audioTrack.release();
                    audioTrack = null;
                }
            }
            // The stream is closed, but dis keeps the reference until setPath replaces it.
            if (dis != null) {
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
