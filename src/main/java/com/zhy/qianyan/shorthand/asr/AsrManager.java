/*
 * Wraps the Baidu speech EventManager in a process-wide singleton that starts and stops
 * recognition and forwards its events to one IRecogListener. A caller sets the listener and then
 * calls start, which builds the JSON parameters (or uses the given ones) and sends "asr.start".
 * The SDK then calls onEvent, which maps each event name to a listener method, parsing results
 * into RecogResult and volume readings into a small holder. When start builds its own parameters,
 * it also creates an empty .pcm file and passes its path as "outfile", so getFilePath and
 * deleteFile act on the recording from the latest such start.
 */
package com.zhy.qianyan.shorthand.asr;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zhy.qianyan.shorthand.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 原生百度识别语音
 */
public class AsrManager implements EventListener {

    /**
     * Parameter JSON sent with "asr.start"; start refuses to send when this is empty.
     */
    private String asrConfig = "";


    private static AsrManager mInstance ;
    private String TAG = AsrManager.class.getSimpleName();
    private IRecogListener listener;

    private EventManager asr;

    private AsrManager(Context context) {
        this.context = context;
        // The factory result may be null, so start and stop both check asr before sending.
        asr = EventManagerFactory.create(context, "asr");
        if (asr != null) {
            asr.registerListener(this); // EventListener 中 onEvent方法
        }
    }

    /**
     * Double-checked creation of the single instance; the Context from the first call is the one
     * kept for every later call.
     */
    public static AsrManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AsrManager.class) {
                if (mInstance == null) {
                    mInstance = new AsrManager(context);
                }
            }
        }
        return mInstance;
    }

    //当前录音存放地址
    private String filePath ;

    private FileOutputStream fop = null;

    /**
     * 识别的参数设置
     * @param config 非空时直接作为识别参数使用
     */
    private void init(String config){
        // A caller-supplied config is used as is, so filePath is not changed and still points at
        // the file from the previous generated start, or is null.
        if(config != null && !config.equals("")){
            this.asrConfig = config;
            return;
        }
        String path = context.getExternalFilesDir("asr").getPath();

        // A null or empty config gives a fresh .pcm file named from the current millis plus a
        // UUID, so each start records to a new file.
        String audioFile = System.currentTimeMillis()+ UUID.randomUUID().toString()+".pcm";

        filePath = path + File.separator+audioFile;
        try {
            // Creates the "asr" directory and an empty file ahead of recording; an IOException is
            // only logged, and the path still goes into the config.
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (IOException e) {
            LogUtil.e(TAG,"e ="+e.toString());
        }

        // A JSONException is only logged and the partly filled object is still serialized, so
        // asrConfig is never empty text here because toString gives at least the braces.
        JSONObject json = new JSONObject();
        try {
            json.put("accept-audio-data", true) // 设置为从录音中获取录音数据
                    .put("disable-punctuation",false)// 是否过滤标点符号
                    .put("outfile", filePath)// 录音文件路径
                    .put("accept-audio-data",true)
                    .put("pid", 15372)
                    .put("vad", "touch")
            ;
        } catch (JSONException e) {
           LogUtil.d(TAG,"e ="+e.toString());
        }
        asrConfig = json.toString(); //json格式，生成json串
    }

    private Context context;
    public void setListener(IRecogListener listener) {
        this.listener = listener;
    }

    public boolean start(String config) {
        // init runs before the checks, so a new .pcm file is created even when start then returns
        // false for a missing listener.
        init(config);
        if(listener == null){
            LogUtil.e(TAG,"no listener setting now,please set listener!");
            return false;
        }
        if(context == null){
            LogUtil.e(TAG,"asrManager context is null!");
            return false;
        }
        // asr is null only when the factory returned nothing in the constructor.
        if(TextUtils.isEmpty(asrConfig)|| asr == null){
            LogUtil.e(TAG,"no useful config ,please check init !");
            return false;
        }
        //发送识别事件
        asr.send("asr.start", asrConfig, null, 0, 0);
        return true;
    }

    /**
     * Sends "asr.stop" when the manager exists; the recording file is left in place for
     * getFilePath and deleteFile.
     */
    public void stop() {
        if (asr != null){
            //发送结束识别事件
            asr.send("asr.stop", null, null, 0, 0);
        }
        if(fop != null){
            try {
                fop.close();
            } catch (IOException e) {
                LogUtil.d(TAG,"error ="+e.toString());
            }
        }
    }
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        String logTxt = "";

        // Each event name maps to one listener call; start refuses to send "asr.start" without a
        // listener, so the listener is set before these events begin.
        if (name.equals("asr.ready")) {

            listener.onAsrReady();

            logTxt = "ready";
            LogUtil.d(TAG,logTxt);
        } else if (name.equals("asr.begin")) {

            listener.onAsrBegin();

            logTxt = "begin";
            LogUtil.d(TAG,logTxt);
        } else if (name.equals("asr.end")) {

            listener.onAsrEnd();

            logTxt = "end";
            LogUtil.d(TAG,logTxt);
        }
        else if (name.equals("asr.partial")) {
            // 按结果类型分发：最终结果、中间结果或语义理解结果

            LogUtil.d(TAG,"result ="+params.toString());//打印出内容
            // RecogResult decides the kind of a partial event: final is checked first, then
            // partial, then NLU, and the first match wins; a result of no matching kind is only
            // logged above.
            RecogResult recogResult = RecogResult.parseJson(params);
            String[] results = recogResult.getResultsRecognition();

            if (recogResult.isFinalResult()) {

                listener.onAsrFinalResult(results, recogResult);

                logTxt = "final result:" + "desc ="+recogResult.getDesc() +  "orresult ="+ recogResult.getOrigalResult();
                LogUtil.d(TAG,logTxt);
            } else if (recogResult.isPartialResult()) {
                listener.onAsrPartialResult(results, recogResult);

                logTxt = "partial result:"  +"desc ="+ recogResult.getDesc() +  "orresult ="+ recogResult.getOrigalResult();
                LogUtil.d(TAG,logTxt);
            } else if (recogResult.isNluResult()) {
                // The NLU text comes from the data bytes rather than from params, decoded over
                // offset and length with the platform default charset.
                listener.onAsrOnlineNluResult(new String(data, offset, length));

                logTxt = "nlu result ="+ "desc ="+recogResult.getDesc() +  "orresult ="+ recogResult.getOrigalResult();
                LogUtil.d(TAG,logTxt);
            }
        } else if (name.equals("asr.finish")) {
            // 识别结束， 结果或者错误
            RecogResult recogResult = RecogResult.parseJson(params);
            // An error result goes to onAsrFinishError with both codes and the description;
            // otherwise onAsrFinish receives the whole result.
            if (recogResult.hasError()) {
                int errorCode = recogResult.getError();
                int subErrorCode = recogResult.getSubError();

                listener.onAsrFinishError(errorCode, subErrorCode,
                        recogResult.getDesc(), recogResult);

                logTxt = "errorCode =" + errorCode +
                        ";subErrorCode =" + subErrorCode
                        +"；des= "+recogResult.getDesc();
                LogUtil.d(TAG,logTxt+ "recogresult = " + recogResult);
            } else{
                listener.onAsrFinish(recogResult);
                LogUtil.d(TAG, "recogresult = " + recogResult.toString());
            }

        } else if (name.equals("asr.long-speech.finish")) {

            listener.onAsrLongFinish();

        } else if (name.equals("asr.exit")) {

            listener.onAsrExit();

        } else if (name.equals("asr.volume")) {

            LogUtil.d(TAG,"asr volume event:" + params);
            Volume vol = parseVolumeJson(params);

            listener.onAsrVolume(vol.volumePercent, vol.volume);

        } else if (name.equals("asr.audio")) {

        }
    }
    /**
     * Holds one "asr.volume" reading; -1 marks a value that was not parsed.
     */
    private class Volume {
        private int volumePercent = -1;
        private int volume = -1;
        private String origalJson;
    }

    /**
     * Fields keep -1 when parsing fails. For example, params without "volume" still give the
     * parsed percent but a volume of -1, and text that is not JSON gives -1 for both.
     */
    private Volume parseVolumeJson(String jsonStr) {
        Volume vol = new Volume();
        vol.origalJson = jsonStr;

        try {
            JSONObject json = new JSONObject(jsonStr);
            vol.volumePercent = json.getInt("volume-percent");
            vol.volume = json.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vol;
    }

    /**
     * Path of the file made by the last start that built its own config; it is null before any
     * such start.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 删除当前录音文件
     */
    public void deleteFile(){
        try {
            // filePath is kept after deletion, so getFilePath still returns the removed path, and
            // a second call finds no file and does nothing.
            if(filePath != null){
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }
            }
        }catch (Exception e){
            LogUtil.e(TAG,"e="+e.toString());
        }

    }
}
