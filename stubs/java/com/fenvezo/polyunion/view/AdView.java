/*
 * Stand-in for the fenvezo ad SDK's ad view (com.fenvezo.polyunion), which no registry here serves: the rewarded
 * video (context, request settings) and the splash ad (context, type, slot id), with the members the app calls.
 * There is no ad network here, so an ad is never ready: like an SDK with no fill, the request made on construction
 * answers the listener with onAdFailed("no ad"), later, on the main thread. Nothing is put into the container.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;

public class AdView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoListener rewardVideoListener;
    private AdViewListener listener;

    public AdView(Context context, AdRequestConfig config) {
        handler.post(this::noAd);
    }

    public AdView(Context context, int adType, String slotId) {
        handler.post(this::noAd);
    }

    private void noAd() {
        if (rewardVideoListener != null) rewardVideoListener.onAdFailed("no ad");
        if (listener != null) listener.onAdFailed("no ad");
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setAdSize(int width, int height) {
    }

    public void setRequestTimeOut(int millis) {
    }

    public void setAdContainer(ViewGroup container) {
    }

    public boolean isRewardVideoOk() {
        return false;
    }

    public void showRewardVideoAd() {
    }

    public void onDestroyAd() {
        handler.removeCallbacksAndMessages(null);
        rewardVideoListener = null;
        listener = null;
    }
}
