/*
 * Runs one native ad request: it fetches a source configuration for the app and slot, then loads
 * the returned third-party sources either one after another or all together through a
 * ParallelLoader, and reports the outcome to monitor URLs and to EventReporter. setListener or
 * setAllSourceListener starts it by arming a timeout on the main looper and asking for the
 * configuration, and DspInfoReceiver stores the source list and picks serial or parallel loading.
 * In serial mode the head of sourceList is loaded, and requestNextDsp removes it after a failure
 * and tries the next until the list is empty. requestActive, timedOut and failedResults are shared
 * by every step: the timeout, onDestroy and configuration errors clear requestActive, and each
 * attempt adds a DspResult row that the final report sends as the route.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenvezo.polyunion.bean.AdSource;
import com.fenvezo.polyunion.bean.DspInfo;
import com.fenvezo.polyunion.bean.DspResult;
import com.fenvezo.polyunion.bean.source.AdSourceItem;
import com.fenvezo.polyunion.listener.DspInfoBack;
import com.fenvezo.polyunion.listener.InitCallback;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.util.AdSourceManager;
import com.fenvezo.polyunion.util.EventReporter;
import com.fenvezo.polyunion.util.IdUtils;
import com.fenvezo.polyunion.util.Log;
import com.fenvezo.polyunion.util.ResultCode;
import com.fenvezo.polyunion.util.StringUtils;
import com.fenvezo.polyunion.util.ThreadUtils;
import com.fenvezo.polyunion.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAd {

    /**
     * Source being loaded; in parallel mode it is left pointing at the last source started, and it
     * is passed to the final event report.
     */
    AdSourceItem currentSource;
    NativeAdsListener listener;
    /**
     * Result row for the source in flight; it is moved into failedResults when that source fails
     * or succeeds, then set to null.
     */
    DspResult currentResult;
    SourceLoader dspAdLoader;
    private ParallelLoader parallelLoader;
    MainLooperHandler mainHandler = new MainLooperHandler(Looper.getMainLooper());
    ArrayList<AdSourceItem> sourceList;
    /**
     * Starts true and is cleared by the timeout, onDestroy, a configuration error or
     * stopAdRequest, after which isRequestStopped ends the request before another source loads.
     */
    AtomicBoolean requestActive = new AtomicBoolean(true);
    /**
     * Holds a row for each attempted source, successes included, in attempt order; reportResult
     * turns it into the route parameter and the JSON source array.
     */
    ArrayList<DspResult> failedResults;
    boolean isDestroyed = false;
    /**
     * Set only by the timeout runnable and read by handleTimeout before the next load step, so a
     * load already in flight is not cut short by it.
     */
    boolean timedOut = false;
    /**
     * Stays -99 until a configuration reply or error supplies a criteria id, and is sent as-is in
     * monitor URLs.
     */
    int criteriaId = -99;
    String sdkSearchId = "";
    int dspCode = 0;
    String reqMonitorUrl = "";
    String resMonitorUrl = "";
    String appId;
    String slotId;
    String realPkg = "";
    Context context;

    AdRequestConfig requestConfig;
    /**
     * Timing fields use -1 for not measured, and reportResult sends an empty value in that case.
     */
    private long callAdStart = -1;
    long configStart = -1;
    long configEnd = -1;
    long configHttpTime = -1;//配置请求时长
    private long preConfigTime = -1;//发起请求的准备时间
    long configGetTime = -1;//配置请求全程时间
    /**
     * Moment the first source load began after the configuration arrived; null means no load
     * started, and reportResult then sends an empty difference.
     */
    private Long configEndFreq = null;


    public NativeAd(Context context, AdRequestConfig config) {
        this.context = context;
        this.requestConfig = config;
        // The app id comes from IdUtils, not from the config; an empty one makes prepareAd fail at
        // once.
        this.appId = IdUtils.getAppId();
        this.slotId = requestConfig.getSlotId();
        this.realPkg = config.getRealPkg();
    }

    /**
     * 获取当前源广告的信息
     */
    public AdSource getAdSource() {
        // Null until a source has been chosen.
        AdSource ret = null;
        if (null != currentSource) {
            ret = currentSource.getAdSource();
        }
        return ret;
    }

    /**
     * 手动销毁广告
     */
    public void onDestroy() {
        // Only sets flags: a loader already running goes on, and the request ends at the next
        // check in loadNextSource or loadParallel.
        requestActive.set(false);
        isDestroyed = true;
    }

    /**
     * 广告请求的入口
     * 配置的获取 和 设置超时闹钟 的 先后顺序
     */
    protected void prepareAd(final boolean adAllSource) {
        // With an empty app id the listener is told at once and no timeout is armed. Otherwise the
        // timeout is armed before the configuration request, so configuration time counts against
        // the same budget: with a 5000 ms timeout and 1200 ms spent on configuration, loadParallel
        // gives the loader 3800 ms.
        callAdStart = System.currentTimeMillis();
        if (!StringUtils.isNotEmpty(appId)) {
            notifyFailed("应用ID为空");
            return;
        }
        try {
            // The runnable only flips flags and does not call the listener; handleTimeout reports
            // the timeout at the next load step.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestActive.set(false);
                    timedOut = true;
                }
            }, requestConfig.getRequestTimeout());
            configStart = System.currentTimeMillis();
            preConfigTime = configStart - callAdStart;
            // The receiver carries adAllSource so the reply can force parallel loading of every
            // source.
            StringUtils.requestDspInfo(context, appId, slotId, realPkg, new DspInfoReceiver(adAllSource));
        } catch (Exception e) {
            // An exception here is only logged, and the listener gets no callback.
            Log.e(e);
        }
    }

    /**
     * 请求下一个源
     */
    protected void requestNextDsp(String errMsg) {
        // Stores the failure reason on the in-flight row before archiving it.
        if (null != currentResult) {
            currentResult.setResult(errMsg);
            if (null == failedResults) {
                failedResults = new ArrayList<DspResult>();
            }
            failedResults.add(currentResult);
            currentResult = null;
        }
        // Dropping the failed source makes sourceList.get(0) in loadNextSource return the next
        // one.
        if (null != sourceList && null != currentSource) {
            if (sourceList.contains(currentSource)) {
                sourceList.remove(currentSource);
            }
        }
        // With no source left, the whole request is reported as failed with the last error
        // message.
        if (null == sourceList || sourceList.size() == 0) {
            finishRequest(false);
            notifyFailed(errMsg);
            return;
        }
        loadNextSource(errMsg);
    }

    /**
     * 设置监听并并行请求全部源
     */
    public void setAllSourceListener(NativeAdsListener callback) {
        // A null callback is ignored; unlike setListener, a second call replaces the listener and
        // starts another request.
        if (null == callback) {
            return;
        }
        listener = callback;
        prepareAd(true);
    }

    /**
     * 设置监听并发起广告请求，只在首次设置时生效
     */
    public void setListener(NativeAdsListener adListener) {
        // Null or any call after the first is ignored, so setListener starts at most one request
        // per instance.
        if (null == adListener || listener != null) {
            return;
        }
        listener = adListener;
        prepareAd(false);
    }

    /**
     * @param errCode dsp请求失败
     * @param errMsg  错误消息
     */
    protected void stopAdRequest(int errCode, String errMsg) {
        requestActive.set(false);
        // The failure row uses the SDK's own app and slot ids; the REQ monitor is sent only for a
        // positive code, and the listener is not told here.
        currentResult = new DspResult(appId, slotId, errMsg, "FenveZo");
        if (failedResults == null) {
            failedResults = new ArrayList<DspResult>();
        }
        failedResults.add(currentResult);
        currentResult = null;
        if (errCode > 0)
            reportRealRequest(errCode);
        finishRequest(false);
    }

    /**
     * true 表明超时 ，false  没有超时
     */
    private boolean handleTimeout() {
        // If no row exists yet, the timeout hit during configuration: it is reported with a
        // timeout value of configHttpTime and elapsed time, for example "800,5000", or ",5000"
        // when the HTTP time is unknown. Otherwise an SDK_TIMEOUT row is added and a plain failure
        // is reported. Both cases send REQ type 1 and notify the listener.
        if (timedOut) {
            reportRealRequest(1);
            if (null == failedResults || failedResults.size() == 0) {
                failedResults = new ArrayList<DspResult>();
                DspResult dResult = new DspResult(appId, slotId, "合并接口调用超时", "FenveZoSDK");
                failedResults.add(dResult);
                String httpTime = "";
                if (configHttpTime != -1)
                    httpTime += configHttpTime;
                if (configStart != -1)
                    httpTime += "," + (System.currentTimeMillis() - configStart);
                reportResult(false, httpTime, "", null, false);
            } else {
                DspResult dResult = new DspResult(appId, slotId, "SDK_TIMEOUT", "FenveZoSDK");
                failedResults.add(dResult);
                finishRequest(false);
            }
            notifyFailed("请求超时");
            return true;
        }
        return false;
    }

    /**
     * 上报请求结果
     */
    void finishRequest(boolean isSuccess) {
        // Sends no configuration time, configuration error or extra rows.
        reportResult(isSuccess, "", "", null, false);
    }

    /**
     * 通知请求失败，调用用户回调
     */
    private void notifyFailed(final String errorMsg) {
        // The callback is posted to the main thread; with no listener nothing happens.
        if (listener != null) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed(errorMsg);
                }
            });
        }
    }

    /**
     * 加载sourceList中下一个源广告位
     * 串行加载
     */
    private void loadNextSource(String errMsg) {
        // Timeout is checked before the stop flag because the timeout also clears requestActive,
        // and checking it first gives the timeout-specific report.
        if (handleTimeout()) {
            return;
        }
        if (isRequestStopped()) {
            return;
        }
        // Always the head of the list; requestNextDsp removes each failed head.
        AdSourceItem source = sourceList.get(0);
        currentSource = source;
        currentResult = new DspResult(source.getAppId(), source.getSlotId(), "", source.getChannel() + "");
        // A source can override the download-confirm setting on the shared requestConfig, and the
        // value stays for later sources unless they override it again.
        if (source.getShowDownloadConfirmDialog() != null) {
            requestConfig.setShowDownloadConfirmDialog(source.getShowDownloadConfirmDialog().booleanValue());
        }
        // Recorded only once, at the first load after configuration.
        if (configEndFreq == null)
            configEndFreq = System.currentTimeMillis();
        loadSource(source, currentResult, false, -1);
    }

    /**
     * 请求监控上报
     *
     * @param errCode 错误码
     */
    private void reportRealRequest(final int errCode) {

        // The monitor URL is fetched lazily once and cached; the request is sent only when the URL
        // holds the REQ marker.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isNotEmpty(reqMonitorUrl)) {
                    reqMonitorUrl = UrlBuilder.getMonitorUrl("REQ", appId, slotId);
                }
                if (StringUtils.isNotEmpty(reqMonitorUrl) && reqMonitorUrl.contains("REQ")) {
                    Log.i("sendRealReqMonitor-----errCode= " + errCode + ",url= " + reqMonitorUrl);
                    String url = reqMonitorUrl;
                    url += UrlBuilder.getCommonParams(context, appId,
                            slotId, realPkg);
                    url += "&isreturnad=is_return_sub";
                    url += "&type=" + errCode;
                    url += "&sdksearchid=" + sdkSearchId;
                    url += "&sdk_ver=" + AdView.getSDKVersion();
                    url += "&criteriaId=" + criteriaId;
                    StringUtils.sendMonitor("REQ", url);
                }
            }
        });
    }

    void finishWithError(boolean success, String errMsg) {
        // Sends the configuration error with the result and no extra rows.
        reportResult(success, "", errMsg, null, false);
    }

    void finishWithResults(boolean success, ArrayList<DspResult> results) {
        // Adds the given rows to the route when the result is a success.
        reportResult(success, "", "", results, true);
    }

    /**
     * 广告请求完成，结果上报
     *
     * @param success    true 请求成功，false 请求失败
     * @param configTime 配置请求时长
     */
    void reportResult(final boolean success, final String configTime, final String configErrMsg, ArrayList<DspResult> results, boolean hasResults) {

        // A success with rows (the parallel path) appends the given list; a success without rows
        // archives the in-flight row as "success"; a failure adds nothing. The RES monitor is then
        // sent in the background and the event report is sent right away.
        if (hasResults && success) {
            if (null == failedResults) {
                failedResults = new ArrayList<DspResult>();
            }
            if (null != results && results.size() != 0) {
                for (DspResult result : results) {
                    failedResults.add(result);
                }
            }
        } else if (!hasResults && success) {
            if (null != currentResult) {
                currentResult.setResult("success");
                if (null == failedResults) {
                    failedResults = new ArrayList<DspResult>();
                }
                failedResults.add(currentResult);
                currentResult = null;
            }
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isNotEmpty(resMonitorUrl)) {
                    resMonitorUrl = UrlBuilder.getMonitorUrl("RES", appId, slotId);
                }
                if (StringUtils.isNotEmpty(resMonitorUrl) && resMonitorUrl.contains("RES")) {
                    String url = resMonitorUrl;
                    url += UrlBuilder.getCommonParams(context, appId, slotId, realPkg);
                    url += "&isreturnad=" + success;
                    url += "&route=";
                    if (null != failedResults) {
                        for (int i = 0; i < failedResults.size(); i++) {
                            DspResult result = failedResults.get(i);
                            // Each row becomes "[appId_slotId_result(channel)]", joined by "__",
                            // for example "[a_s_err(3)]__[b_t_success(5)]".
                            url += "[" + result.getThirdAppId() + "_" + result.getThirdSlotId() + "_" + result.getResult() + "(" + result.getChannel() + ")" + "]";
                            if (i < failedResults.size() - 1) {
                                url += "__";
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(configTime))
                        url += "&timeout=" + configTime;
                    if (!TextUtils.isEmpty(configErrMsg))
                        url += "&strategyLinkError=" + configErrMsg;
                    url += "&sdksearchid=" + sdkSearchId;
                    url += "&sdk_ver=" + AdView.getSDKVersion();
                    url += "&criteriaId=" + criteriaId;
                    url += "&dspCode=" + dspCode;
                    url += "&calladstart=" + (callAdStart == -1 ? "" : callAdStart);
                    url += "&preconfigtime=" + (preConfigTime == -1 ? "" : preConfigTime);
                    url += "&configstart=" + (configStart == -1 ? "" : configStart);
                    url += "&confighttptime=" + (configHttpTime == -1 ? "" : configHttpTime);
                    url += "&configgettime=" + (configGetTime == -1 ? "" : configGetTime);
                    // Milliseconds between SDK init and this ad call, sent only when an init time
                    // is known.
                    url += "&initcalladdiff=" + (AdView.sdkInitTime == null ? "" : (callAdStart - AdView.sdkInitTime));
                    // Gap between the configuration reply and the first source load.
                    url += "&configendfreqdiff=" + (configEndFreq == null ? "" : (configEndFreq - configEnd));
                    StringUtils.sendMonitor("RES", url);
                }
            }
        });

        Map<String, String> reportParams = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(configTime)) {
            reportParams.put("config_timeout", configTime);
        }
        if (StringUtils.isNotEmpty(configErrMsg)) {
            reportParams.put("config_error", configErrMsg);
        }
        JSONArray sourceArray = null;
        // Rows that fail to serialize are skipped; sourceArray stays null when there are no rows.
        if (failedResults != null && !failedResults.isEmpty()) {
            sourceArray = new JSONArray();
            for (DspResult result : failedResults) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("third_appid", result.getThirdAppId());
                    json.put("third_slotid", result.getThirdSlotId());
                    json.put("channel", result.getChannel());
                    json.put("result", result.getResult());
                    sourceArray.put(json);
                } catch (Exception e) {
                    // 单条记录序列化失败时跳过
                }
            }
        }
        reportParams.put("success", success ? ResultCode.SUCCESS : ResultCode.FAIL);
        // currentSource is still null when configuration failed before any source was chosen.
        EventReporter.reportResult(context, currentSource, reportParams, sourceArray);
    }

    /**
     * 加载一个源，未初始化时先初始化
     */
    private void loadSource(AdSourceItem source, DspResult result, boolean adParallel, int position) {
        // An initialized source loads at once, either through parallelLoader at its position or by
        // building a SourceLoader with this NativeAd as owner; otherwise initSource runs first and
        // does the same on success.
        if (null == source) {
            return;
        }
        AdSource adSource = source.getAdSource();

        if (adSource.isInitialized()) {
            if (adParallel) {
                if (null != parallelLoader) {
                    parallelLoader.loadSource(source, position, result);
                }
            } else {
                new SourceLoader(context, this, source, requestConfig);
            }
        } else {
            initSource(source, result, adParallel, position);
        }
    }

    private boolean isRequestStopped() {
        if (!requestActive.get()) {
            // The row notes whether the stop came from onDestroy before the failure is reported
            // and the listener is told.
            DspResult result = new DspResult(appId, slotId, "STOP_REQUESTAD,isAdDestroyed: " + isDestroyed, "FenveZoSDK");
            if (null == failedResults) {
                failedResults = new ArrayList<DspResult>();
            }
            failedResults.add(result);
            finishRequest(false);
            notifyFailed("请求被中断");
            return true;
        }
        return false;
    }

    NativeAdsListener getListener() {
        return listener;
    }

    /**
     * 并行加载
     */
    private void loadParallel(boolean adAllSource) {
        // Any earlier parallel loader is cancelled. The loader gets what remains of the timeout
        // after the configuration step: with a 5000 ms timeout and 1200 ms elapsed it gets 3800
        // ms; with elapsed 6000 ms or not positive it falls back to 3000 ms.
        if (handleTimeout()) {
            return;
        }
        if (isRequestStopped()) {
            return;
        }
        if (null != parallelLoader) {
            parallelLoader.cancel();
        }
        if (configEndFreq == null)
            configEndFreq = System.currentTimeMillis();
        long milliLeft = requestConfig.getRequestTimeout();
        long elapsed = configEndFreq - configStart;
        if (elapsed <= 0 || elapsed > milliLeft) {
            milliLeft = 3000;
        } else {
            milliLeft -= elapsed;
        }
        parallelLoader = new ParallelLoader(context, this, this.requestConfig, adAllSource, milliLeft);
        // Each source gets its list index as position and its own row handed to the loader;
        // currentSource and currentResult are overwritten on every pass and end up on the last
        // source.
        for (int i = 0; i < sourceList.size(); i++) {
            AdSourceItem source = sourceList.get(i);
            currentSource = source;
            currentResult = new DspResult(source.getAppId(), source.getSlotId(), "", source.getChannel() + "");
            if (source.getShowDownloadConfirmDialog() != null) {
                requestConfig.setShowDownloadConfirmDialog(source.getShowDownloadConfirmDialog().booleanValue());
            }
            loadSource(source, currentResult, true, i);
        }
    }

    /**
     * 初始化 一个第三方广告源
     */
    private void initSource(final AdSourceItem source, final DspResult result, final boolean parallel, final int position) {
        // In both modes a failed init calls requestNextDsp, which archives currentResult and
        // removes currentSource from the list.
        AdSourceManager.getInstance(context).initSource(source.getAdSource(), source.getAppId(), source.getInitParams(), source.getInitExtra(),
                new InitCallback() {
                    @Override
                    public void success() {
                        if (parallel) {
                            if (null != parallelLoader) {
                                parallelLoader.loadSource(source, position, result);
                            }
                        } else {
                            dspAdLoader = new SourceLoader(context, NativeAd.this, source, requestConfig);
                        }
                    }

                    @Override
                    public void fail(int i, String msg) {
                        requestNextDsp("onError: " + i + msg);
                    }
                });
    }

    /**
     * 广告请求结果 回调 类
     */
    private class DspInfoReceiver implements DspInfoBack {

        /**
         * When true, the reply always leads to parallel loading of every source, whatever the
         * configuration says.
         */
        final boolean allSource;

        DspInfoReceiver(boolean adAllSource) {
            this.allSource = adAllSource;
        }

        /**
         * 广告数据请求成功后回调
         */
        @Override
        public void onDspInfosBack(final DspInfo dspInfo, long ht, int code) {
            // Timing and ids are stored before the AD_REQUEST event so later reports carry them;
            // len is -1 when the list is null.
            configEnd = System.currentTimeMillis();
            configHttpTime = ht;
            configGetTime = System.currentTimeMillis() - configStart;
            dspCode = code;
            criteriaId = dspInfo.getCriteriaId();
            sdkSearchId = dspInfo.getSdkSearchId();
            sourceList = dspInfo.getSourceList();
            Map<String, String> reportParams = new HashMap<>();
            reportParams.put("duration", ht + "");
            reportParams.put("len", (sourceList == null ? -1 : sourceList.size()) + "");
            reportParams.put("success", ResultCode.SUCCESS);
            EventReporter.reportEvent(context, "AD_REQUEST", appId, slotId, sdkSearchId, criteriaId, dspCode, requestConfig.getRealPkg(), reportParams);
            // An empty or missing list stops the request, reports a configuration-stage failure
            // and notifies the listener.
            if (null == sourceList || sourceList.size() == 0) {
                requestActive.set(false);
                finishWithError(false, "SDK httpGetDspInfo back eror");
                notifyFailed("SDK error");
            } else {
                // Loading starts on the main thread; adParallel 1 means parallel and 2 means
                // serial, and any other value starts no load.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("adParallel: " + dspInfo.getAdParallel());
                        if (allSource) {
                            loadParallel(true);
                        } else {
                            if (dspInfo.getAdParallel() == 1) {
                                loadParallel(false);
                            } else if (dspInfo.getAdParallel() == 2) {
                                loadNextSource("源广告位id不可用");
                            }
                        }
                    }
                });
            }
        }

        /**
         * 广告数据请求失败后回调
         */
        @Override
        public void onError(String errMsg, String sdkId, int criId, int dspC, long ht) {
            // Stores the ids from the error, stops the request, reports the failure with the
            // configuration error, tells the listener, then sends the AD_REQUEST event.
            configHttpTime = ht;
            configGetTime = System.currentTimeMillis() - configStart;
            dspCode = dspC;
            criteriaId = criId;
            sdkSearchId = sdkId;
            requestActive.set(false);
            finishWithError(false, errMsg);
            notifyFailed(errMsg);
            Map<String, String> reportParams = new HashMap<>();
            reportParams.put("duration", ht + "");
            reportParams.put("success", ResultCode.FAIL);
            reportParams.put("err_msg", errMsg);
            EventReporter.reportEvent(context, "AD_REQUEST", appId, slotId, sdkId, criId, dspC, requestConfig.getRealPkg(), reportParams);

        }
    }

    /**
     * Main-looper handler used only to post the delayed timeout runnable; handleMessage adds no
     * behaviour.
     */
    private static class MainLooperHandler extends Handler {

        public MainLooperHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
