/*
 * Abstract adapter over IRecogListener: each callback declared here has an empty body, so a
 * subclass overrides only the events it needs. An event that is not overridden, including errors
 * passed to onAsrFinishError, is dropped without notice.
 */
package com.zhy.qianyan.shorthand.asr;

/**
 * 识别回调的空实现，按需覆写
 */
public abstract class RecogListener implements IRecogListener {
    @Override
    public void onAsrReady() {
    }

    @Override
    public void onAsrBegin() {
    }

    @Override
    public void onAsrEnd() {
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult) {
    }

    @Override
    public void onAsrLongFinish() {
    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
    }

    @Override
    public void onAsrExit() {
    }
}
