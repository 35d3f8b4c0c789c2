/*
 * Holds the LiveData channels for a diary editing screen, covering default info, cover images,
 * voice recording and playback, mood text and picture selection. Only three are filled here, by
 * coroutines in viewModelScope that call the CommonRepository singleton. The rest are plain
 * MutableLiveData that other code sets and observes. Requests still running are cancelled with the
 * scope when the view model is cleared.
 */
package com.zhy.qianyan.shorthand.diary.viewmodel

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zhy.qianyan.shorthand.bean.DiaryDefaultInfoBean
import com.zhy.qianyan.shorthand.bean.DiaryImgResourceListBean
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import kotlinx.coroutines.launch

class DiaryViewModel : ViewModel() {
    /**
     * 日记默认数据livedata
     */
    val diaryDefaultInfoLiveData = MutableLiveData<DiaryDefaultInfoBean>()
    /**
     * 日记封面资源livedata
     */
    val diaryImgResourceLiveData = MutableLiveData<DiaryImgResourceListBean?>()
    /**
     * 语音转文字结果live data
     */
    val voiceToTextLiveData = MutableLiveData<String>()
    /**
     * 录音结束
     */
    val recordingEndLiveData = MutableLiveData<String>()

    /**
     * 设置音频播放器播放音频文件
     */
    val setPlayStatus = MutableLiveData<Any>()
    /**
     * 保存音频
     */
    val saveVoice = MutableLiveData<Any>()
    /**
     * 删除音频
     */
    val deleteVoice = MutableLiveData<Any>()
    /**
     * 音频文件信息
     */
    val audioFilePathLiveData = MutableLiveData<MutableList<FilePath>?>()
    /**
     *  音频播放监听状态
     */
    val voicePlayStatusLiveData = MutableLiveData<Int>()
    /**
     * 文字随心情变化
     */
    val moodChanged = MutableLiveData<Pair<Int, String>>()

    /**
     * 取消选中的图片信息
     */
    val cancelSelectPicturesLiveData = MutableLiveData<Any?>()

    /**
     * 选中的图片信息
     */
    val selectPicturesLiveData = MutableLiveData<FilePath>()

    val imageSizeLiveData = MutableLiveData<Int>()


    /**
     *日记分享
     */
    fun share(userId: Int, type: Int, objId: String) {
        viewModelScope.launch {
            // The share result is discarded, so callers get no success or failure signal.
            CommonRepository.getInstance().shareDiary(userId, type, objId)
        }
    }

    /**
     * 获取日记默认数据
     */
    fun getDiaryDefaultInfo(location: Location?) {
        viewModelScope.launch {
            // With no location, both coordinates are sent as 0.0.
            val diaryDefaultInfoBean = CommonRepository.getInstance().getDiaryDefaultInfo(
                location?.longitude ?: 0.0,
                location?.latitude ?: 0.0
            ) ?: return@launch
            // A null repository result returns early, so observers keep the previous value.
            // Assigning value works because viewModelScope runs on the main dispatcher.
            diaryDefaultInfoLiveData.value = diaryDefaultInfoBean
        }
    }

    fun getDiaryImgResource(p: Int, rn: Int) {
        viewModelScope.launch {
            // Unlike getDiaryDefaultInfo, a null result is assigned here, so observers receive
            // null.
            diaryImgResourceLiveData.value =
                CommonRepository.getInstance().getDiaryImgResourceList(p, rn)
        }
    }


}
