package com.zhy.qianyan.shorthand.diary.activity

import com.zhy.qianyan.shorthand.asr.AudioTrackManager

suspend fun EditDiaryActivity.stopAudioPlayback() {
    // Runs on the caller's context and switches no dispatcher itself.
    AudioTrackManager.getInstance(this@stopAudioPlayback).stopPlay()
}
