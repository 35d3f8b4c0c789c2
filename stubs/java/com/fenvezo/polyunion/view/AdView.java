/*
 * Stand-in for the fenvezo ad SDK's ad view (com.fenvezo.polyunion), which no registry here serves: the rewarded
 * video (context, request settings) and the splash ad (context, type, slot id), with the members the app calls.
 * There is no ad network here, so the ad is a plain placeholder (one solid colour with the word 广告), no network and
 * no reward of its own. Like an SDK with fill, the request made on construction answers later, on the main thread:
 * a rewarded video with onAdReady and onVideoCached (isRewardVideoOk is then true); showRewardVideoAd plays it over
 * the activity for a few seconds: onAdShow as it starts, onVideoComplete and onAdReward at its end, then onAdClose as
 * it closes itself. A splash ad answers onAdReady, puts the placeholder into the container set, onAdShow, and a few
 * seconds later onAdDismissed. onDestroyAd drops what is pending.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;

public class AdView {
    private static final long SHOWN_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private RewardVideoListener rewardVideoListener;
    private AdViewListener listener;
    private ViewGroup container;
    private boolean ready;

    public AdView(Context context, AdRequestConfig config) {
        this.context = context;
        handler.post(this::videoReady);
    }

    public AdView(Context context, int adType, String slotId) {
        this.context = context;
        handler.post(this::splash);
    }

    private TextView placeholder() {
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setTextColor(Color.WHITE);
        return ad;
    }

    private void videoReady() {
        ready = true;
        if (rewardVideoListener != null) rewardVideoListener.onAdReady();
        if (rewardVideoListener != null) rewardVideoListener.onVideoCached();
    }

    private void splash() {
        if (listener == null) return;
        listener.onAdReady();
        TextView ad = placeholder();
        if (container != null) container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdShow();
        handler.postDelayed(() -> {
            if (container != null) container.removeView(ad);
            if (listener != null) listener.onAdDismissed();
        }, SHOWN_MILLIS);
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
        this.container = container;
    }

    public boolean isRewardVideoOk() {
        return ready;
    }

    public void showRewardVideoAd() {
        if (!ready || rewardVideoListener == null) return;
        ready = false;
        TextView ad = placeholder();
        ((Activity) context).addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rewardVideoListener.onAdShow();
        handler.postDelayed(() -> {
            rewardVideoListener.onVideoComplete();
            rewardVideoListener.onAdReward();
            ((ViewGroup) ad.getParent()).removeView(ad);
            rewardVideoListener.onAdClose();
        }, SHOWN_MILLIS);
    }

    public void onDestroyAd() {
        handler.removeCallbacksAndMessages(null);
        rewardVideoListener = null;
        listener = null;
    }
}
