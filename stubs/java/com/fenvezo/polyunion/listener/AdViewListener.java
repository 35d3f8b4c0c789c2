/*
 * Stand-in for the fenvezo ad SDK's banner/splash ad listener (com.fenvezo.polyunion), which no registry here
 * serves. Only the callbacks the app overrides; the stand-in's splash ad calls onAdReady, onAdShow and onAdDismissed.
 */
package com.fenvezo.polyunion.listener;

public interface AdViewListener {
    void onAdReady();

    void onAdShow();

    void onAdClick(String s);

    void onAdFailed(String s);

    void onAdSwitch();

    void onAdDismissed();

    void onSougouDismissed();
}
