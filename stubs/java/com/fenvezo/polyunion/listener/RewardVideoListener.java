/*
 * Stand-in for the fenvezo ad SDK's rewarded-video listener (com.fenvezo.polyunion), which no registry here serves.
 * Only the callbacks the app overrides; the stand-in ad calls all but onAdClick and onAdFailed (see AdView).
 */
package com.fenvezo.polyunion.listener;

public interface RewardVideoListener {
    void onAdReady();

    void onVideoComplete();

    void onAdClick(String s);

    void onAdClose();

    void onAdReward();

    void onAdShow();

    void onAdFailed(String s);

    void onVideoCached();
}
