package com.zhy.qianyan.shorthand.diary.activity

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.asr.AudioTrackManager
import com.zhy.qianyan.shorthand.greendao.FilePath

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditDiaryActivity.playVoiceTask(audioFilePath: FilePath) {
    // The file check and playback start run on IO, off the main thread.
    withContext(Dispatchers.IO) {
        val localFileRealPath = audioFilePath.localFileRealPath
        val remoteFileRealPath = audioFilePath.remoteFileRealPath
        // Prefer the local copy, fall back to the remote one
        val realPath = if (File(localFileRealPath).exists()) localFileRealPath else remoteFileRealPath
        AudioTrackManager.getInstance(this@playVoiceTask).startPlay(realPath)
    }
    withContext(Dispatchers.Main) {
        mCount = -1
        // Cancels any earlier timer so only one counts down.
        mTimer?.cancel()
        // The duration is in seconds, so 12 becomes 12000 ms.
        mTimer = MyTimer(audioFilePath.audioDuration.toInt() * 1000L)
        mTimer?.start()
        Glide.with(findViewById<ImageView>(R.id.ivVoice)).asGif().load(R.mipmap.ic_voice_playing).into(findViewById<ImageView>(R.id.ivVoice))
        mPlayVoice = true
    }
}
