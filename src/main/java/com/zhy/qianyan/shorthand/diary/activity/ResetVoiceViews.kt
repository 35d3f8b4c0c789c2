package com.zhy.qianyan.shorthand.diary.activity

import android.widget.ImageView
import android.widget.TextView

import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

suspend fun EditDiaryActivity.resetVoiceViews() {
    mCount = -1
    GlideImageLoader.create(findViewById<ImageView>(R.id.ivVoice)).loadLocalImage(R.mipmap.ic_voice_normal)
    mPlayVoice = false
    // An empty list leaves the duration label unchanged. Otherwise it shows the first entry's
    // seconds.
    if (mAudioPath.isNotEmpty()) {
        val time = mAudioPath.first().audioDuration
        findViewById<TextView>(R.id.tvDuration).text = "${time}s"
    }
    // Setting value requires the main thread.
    mViewModel.voicePlayStatusLiveData.value = mCount
}
