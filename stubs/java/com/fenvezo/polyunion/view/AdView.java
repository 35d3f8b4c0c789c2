/*
 * Stand-in for the fenvezo ad SDK's ad view (com.fenvezo.polyunion), which no registry here serves.
 * There is no ad network here, so an ad is never ready: like an SDK with no fill, the request made on construction
 * answers the listener with onAdFailed("no ad"), later, on the main thread.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.polyunion.listener.RewardVideoListener;

public class AdView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoListener rewardVideoListener;

    public AdView(Context context, AdRequestConfig config) {
        handler.post(() -> {
            if (rewardVideoListener != null) rewardVideoListener.onAdFailed("no ad");
        });
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    public boolean isRewardVideoOk() {
        return false;
    }

    public void showRewardVideoAd() {
    }

    public void onDestroyAd() {
        handler.removeCallbacksAndMessages(null);
        rewardVideoListener = null;
    }
}
