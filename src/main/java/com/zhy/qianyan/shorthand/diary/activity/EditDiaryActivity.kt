/*
 * Runs the screen for writing a new diary entry or editing a stored one, then saving it through
 * DiaryManager. The launch extras give an id, where empty means a new entry, and an optional day.
 * initData then loads either the stored entry or the saved draft. initObserver routes
 * DiaryViewModel LiveData from the audio, mood and picture panels into the activity's fields. The
 * image grid, the audio list and the mood, address and weather fields are shared state that
 * saveDiary reads to build a QianNote, and RxBus results for the same id close the screen after an
 * upload.
 */
package com.zhy.qianyan.shorthand.diary.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.tools.SdkVersionUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.asr.AudioTrackManager
import com.zhy.qianyan.shorthand.bill.activity.EditBillActivity
import com.zhy.qianyan.shorthand.databinding.ActivityEditDiaryBinding
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.adapter.EditDiaryImageAdapter
import com.zhy.qianyan.shorthand.diary.fragment.AudioFragment
import com.zhy.qianyan.shorthand.diary.fragment.MoodFragment
import com.zhy.qianyan.shorthand.diary.fragment.PicturesFragment
import com.zhy.qianyan.shorthand.diary.viewmodel.DiaryViewModel
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.utils.LocationUtils
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.PermissionUtils
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.StringUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.getMonthOrDayStr
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomDialog
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import com.zhy.qianyan.shorthand.view.photoview.PhotoDetailActivity
import java.io.File
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditDiaryActivity : BaseActivityKt() {
    companion object {
        private const val KEY_ID = "key_id"
        private const val KEY_YEAR = "key_year"
        private const val KEY_MONTH = "key_month"
        private const val KEY_DAY = "key_day"

        /**
         * Every extra is always put, so parseIntent always finds KEY_ID here. The default empty id
         * makes initData create a new entry, and if any of year, month or day is 0 the creation
         * time stays at the current time.
         */
        fun start(context: Context, diaryId: String = "", year: Int = 0, month: Int = 0, day: Int = 0) {
            val intent = Intent(context, EditDiaryActivity::class.java)
            intent.putExtra(KEY_ID, diaryId)
            intent.putExtra(KEY_YEAR, year)
            intent.putExtra(KEY_MONTH, month)
            intent.putExtra(KEY_DAY, day)
            context.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity's ViewModelStore. Its LiveData carries the events handled in
     * initObserver and the values this screen posts: image count, audio paths and playback ticks.
     */
    private val mViewModel: DiaryViewModel by ViewModelLazy(
        DiaryViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory }
    )
    /**
     * Holds image paths as strings. An empty string is the add tile, kept as the last item while
     * fewer than PicturesFragment.MAX_PICTURES_NUM items are shown.
     */
    private val mImageAdapter = EditDiaryImageAdapter()
    /**
     * Set when a panel is requested while the keyboard is up. The soft-input listener then shows
     * the panel container on the next keyboard change, and checkMenu(-1) resets it.
     */
    private var mCheckMenu = false
    private var mDataBinding: ActivityEditDiaryBinding? = null
    private var mDay = 0
    private var mFeel = 0
    /**
     * Chooses createDiary over updateDiary when saving, and marks the only case in which the draft
     * timer is scheduled.
     */
    private var mIsAdd = false
    /**
     * The panel shown last, hidden by checkMenu before another one is shown.
     */
    private var mLastFragment: Fragment? = null
    private var mMonth = 0
    private var mPlayVoice = false
    private var mTimer: CountDownTimer? = null
    private var mYear = 0
    /**
     * Empty when the launch asks for a new entry; initData then replaces it with a generated id.
     */
    private var mId = ""
    private var mCreateTime = System.currentTimeMillis()
    /**
     * setAudio appends to this list and clears it on null; playback and the duration label only
     * use its first item.
     */
    private val mAudioPath = ArrayList<FilePath>()
    private var mFeelColor = "#FFA3C9"
    private var mAddress = ""
    /**
     * Starting weather value, kept until the view model's default info or the stored entry
     * replaces it.
     */
    private var mWeather = 99
    /**
     * Snapshot of the text taken before voice recognition. Each recognition result is shown as
     * this snapshot plus the result, so a newer result replaces the previous one instead of
     * stacking.
     */
    private var mContent = ""
    private val mAudioFragment: AudioFragment by lazy { AudioFragment() }
    private val mMoodFragment: MoodFragment by lazy { MoodFragment() }
    private val mPicturesFragment: PicturesFragment by lazy { PicturesFragment() }
    /**
     * Playback tick counter posted to voicePlayStatusLiveData. -1 means no tick has happened yet.
     */
    private var mCount = -1
    /**
     * Single-thread scheduler, created lazily on first use; only new entries schedule the draft
     * task on it.
     */
    private val mSaveDraftService: ScheduledExecutorService by lazy { Executors.newScheduledThreadPool(1) }

    override fun getLayoutId(): Int {
        // Fills mId and the date fields from the extras as a side effect of returning the layout.
        parseIntent()
        return R.layout.activity_edit_diary
    }

    override fun initView() {
        // Binds the inflated root and seeds the binding variables from the field defaults;
        // initData and the observers overwrite them later.
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.let {
            it.lifecycleOwner = this
            it.createTime = mCreateTime
            it.feelColor = mFeelColor
            it.address = mAddress
            it.weather = mWeather
            it.showVoice = View.GONE
            it.defaultHint = "今天，你过的好吗？"
        }
        val titleBar = findViewById<CustomTitleBar>(R.id.toolbar)
        titleBar.setTitle("每日一记")
        titleBar.setMenuName("发布")
        // The first lambda handles back and just closes the screen. The second publishes the
        // trimmed text, or asks first when the text is empty.
        titleBar.setOnTitleBarClickListener({
            finish()
        }, {
            val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
            if (content.isEmpty()) {
                CustomDialog.showDialog(
                    this,
                    StringUtils.getDialogSpannable(
                        titleBar.resources.getString(R.string.diary_empty_content_hint),
                        3,
                        6
                    ),
                    R.string.publish,
                    R.string.reedit,
                    object : CustomDialog.DialogListener {
                        override fun onPositiveListener() {
                            val hint = findViewById<EditText>(R.id.etContent).hint
                            // Publishing with empty text stores the hint currently shown in the
                            // field as the diary text.
                            saveDiary(hint as String)
                        }

                        override fun onNegativeListener() {
                        }
                    }
                )
            } else {
                saveDiary(content)
            }
        })
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = GridLayoutManager(this@EditDiaryActivity, 3)
            adapter = mImageAdapter
        }
        // A real image opens the viewer on all non-empty paths. Because the add tile is always
        // last, the position also indexes that filtered list. Tapping the tile opens the picture
        // panel.
        mImageAdapter.setOnItemClickListener { adapter, _, position ->
            when ((adapter.data[position] as String).isNotEmpty()) {
                true -> {
                    PhotoDetailActivity.start(
                        this@EditDiaryActivity,
                        adapter.data.map { it as String }.filter { it.isNotEmpty() }, position, false
                    )
                }
                else -> checkMenu(2)
            }
        }
        mImageAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivDelete -> {
                    mImageAdapter.removeAt(position)
                    // After the removal, size 1 means only the empty add tile is left, so the list
                    // is cleared and the count drops to 0. Size 5 means either four images plus
                    // the tile, giving a count of size - 1 = 4, or five images with no tile, so
                    // the tile is added back. Any other size publishes the images left.
                    when (val size = mImageAdapter.data.size) {
                        1 -> {
                            mViewModel.imageSizeLiveData.value = 0
                            mImageAdapter.setList(emptyList())
                        }
                        5 -> {
                            if (mImageAdapter.data.last().isEmpty()) {
                                mViewModel.imageSizeLiveData.value = size - 1
                            } else {
                                mViewModel.imageSizeLiveData.value = size
                                mImageAdapter.addData("")
                            }
                        }
                        else -> mViewModel.imageSizeLiveData.value = mImageAdapter.data.count { it.isNotEmpty() }
                    }
                }
            }
        }
        // Focusing the text field closes whatever panel is open.
        findViewById<EditText>(R.id.etContent).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkMenu(-1)
            }
        }
        findViewById<ImageView>(R.id.ivAudio).setOnClickListener {
            checkMenu(0)
        }
        findViewById<ImageView>(R.id.ivMood).setOnClickListener {
            checkMenu(1)
        }
        findViewById<ImageView>(R.id.ivPicture).setOnClickListener {
            checkMenu(2)
        }
        // A panel requested while the keyboard was visible is made visible here, once the keyboard
        // change callback arrives.
        KeyboardUtils.registerSoftInputChangedListener(this) {
            if (mCheckMenu) {
                findViewById<FrameLayout>(R.id.fl).visibility = View.VISIBLE
            }
        }
        findViewById<ImageView>(R.id.ivDeleteVoice).setOnClickListener {
            deleteVoice()
        }
        findViewById<ImageView>(R.id.ivVoice).setOnClickListener {
            if (mPlayVoice) {
                stopPlayVoice()
            } else {
                startPlayVoice()
            }
        }
        // Switches to the bill editor: it opens EditBillActivity, posts event 4007 and closes this
        // screen without saving.
        findViewById<ConstraintLayout>(R.id.clBill).setOnClickListener {
            EditBillActivity.start(this)
            RxBus.getDefault().post(RxBusEvent(4007))
            finish()
        }
        // All three panels are added once into the same container and hidden. checkMenu only
        // toggles show and hide, so each panel keeps its fragment instance between openings.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl, mAudioFragment, "AudioFragment").hide(mAudioFragment)
            .add(R.id.fl, mMoodFragment, "MoodFragment").hide(mMoodFragment)
            .add(R.id.fl, mPicturesFragment, "PicturesFragment").hide(mPicturesFragment).commit()
    }

    override fun initData() {
        // New-entry path. It generates an id, may set the creation time, fetches the location,
        // restores the draft and starts autosaving.
        if (mId.isEmpty()) {
            mIsAdd = true
            // The id is the last stored id plus one; for example, a last id of 41 gives
            // QYDiaryId_42.
            mId = "QYDiaryId_" + (DiaryManager.instance.getLastDiaryId() + 1)
            if (mYear != 0 && mMonth != 0 && mDay != 0) {
                // Combines the requested year, month and day with the current hour, minute and
                // second, each formatted by getMonthOrDayStr. TimeUtils.string2Millis then parses
                // the result.
                mCreateTime = TimeUtils.string2Millis(
                    "$mYear-${mMonth.getMonthOrDayStr()}-${mDay.getMonthOrDayStr()} ${Calendar.getInstance().get(Calendar.HOUR_OF_DAY).getMonthOrDayStr()}" +
                            ":" +
                            "${Calendar.getInstance().get(Calendar.MINUTE).getMonthOrDayStr()}" +
                            ":" +
                            Calendar.getInstance().get(Calendar.SECOND).getMonthOrDayStr()
                )
                mDataBinding?.createTime = mCreateTime
            }
            // The location is fetched automatically only when both location permissions are
            // already granted, after a 200 ms delay. Otherwise a tap on the position row calls
            // initLocation while the prompt row is visible.
            val coarseGranted = RxPermissions(this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
            val fineGranted = RxPermissions(this).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            if (coarseGranted && fineGranted) {
                lifecycleScope.launch {
                    delay(200)
                    initLocation()
                }
            }
            mDataBinding?.positionLayout?.setOnClickListener {
                if (mDataBinding?.tvWhereAreYou?.visibility == View.VISIBLE) {
                    lifecycleScope.launch {
                        initLocation()
                    }
                }
            }
            // Restores the draft written by saveDraft: trimmed text, and images joined with ";".
            val content = SPUtils.getString(this, "diary_draft_content")
            if (content.isNotEmpty()) {
                findViewById<EditText>(R.id.etContent).setText(content)
            }
            val imgStr = SPUtils.getString(this, "diary_draft_img")
            if (imgStr.isNotEmpty()) {
                // Entries that start with "http" become remote paths and all others local paths;
                // setImages then picks which one to show.
                val split = imgStr.split(Regex(";"))
                val images = split.map {
                    when {
                        it.startsWith("http") -> FilePath("", it)
                        else -> FilePath(it, "")
                    }
                }
                setImages(images)
            }
            // periodically persist the unsaved diary as a draft, on the main thread that owns the
            // views, unless publishing has stopped the service meanwhile
            mSaveDraftService.scheduleAtFixedRate({
                runOnUiThread { if (!mSaveDraftService.isShutdown) saveDraft() }
            }, 100, 3000, TimeUnit.MILLISECONDS)
        } else {
            // Edit path. If queryDiaryById returns null, every field keeps its default and nothing
            // is loaded.
            mIsAdd = false
            DiaryManager.instance.queryDiaryById(mId)?.let {
                mCreateTime = TimeUtils.string2Millis(it.create_time)
                mFeelColor = it.feelcolor
                mAddress = it.address
                mWeather = it.weather
                mFeel = it.feel
                mDataBinding?.createTime = mCreateTime
                mDataBinding?.feelColor = mFeelColor
                mDataBinding?.address = mAddress
                mDataBinding?.weather = mWeather
                // A stored entry already has its place, so the location icon depends on the saved
                // address, and the prompt and its background are removed.
                mDataBinding?.ivPosition?.visibility = if (mAddress.isNotEmpty()) View.VISIBLE else View.GONE
                mDataBinding?.tvWhereAreYou?.visibility = View.GONE
                mDataBinding?.positionLayout?.background = null
                if (it.content.isNotEmpty()) {
                    findViewById<EditText>(R.id.etContent).setText(it.content)
                }
                // Only the first stored audio file is shown.
                setAudio(if (it.audio_path.isNotEmpty()) it.audio_path.first() else null)
                setImages(it.img_path)
            }
        }
    }

    override fun initObserver() {
        mViewModel.apply {
            // Receives the result of getDiaryDefaultInfo, requested by initLocation. It fills in
            // the address, weather and hint and hides the location prompt.
            diaryDefaultInfoLiveData.observe(this@EditDiaryActivity) {
                mAddress = it.address
                mWeather = it.weather
                mDataBinding?.address = mAddress
                mDataBinding?.weather = mWeather
                mDataBinding?.defaultHint = it.default_content
                mDataBinding?.ivPosition?.visibility = if (mAddress.isNotEmpty()) View.VISIBLE else View.GONE
                mDataBinding?.tvWhereAreYou?.visibility = View.GONE
                mDataBinding?.positionLayout?.background = null
            }
            voiceToTextLiveData.observe(this@EditDiaryActivity) {
                findViewById<EditText>(R.id.etContent).setText(mContent + it)
            }
            // A finished recording is appended as a local audio path and its duration is shown.
            recordingEndLiveData.observe(this@EditDiaryActivity) {
                setAudio(FilePath(it, ""))
            }
            // Each event toggles playback.
            setPlayStatus.observe(this@EditDiaryActivity) {
                if (mPlayVoice) {
                    stopPlayVoice()
                } else {
                    startPlayVoice()
                }
            }
            // When the audio panel's save event arrives, playback stops and the cursor goes to the
            // end of the text.
            saveVoice.observe(this@EditDiaryActivity) {
                stopPlayVoice()
                findViewById<EditText>(R.id.etContent).apply {
                    requestFocus()
                    setSelection(text.length)
                }
            }
            deleteVoice.observe(this@EditDiaryActivity) { deleteVoice() }
            // The pair carries the feel value first and its colour second.
            moodChanged.observe(this@EditDiaryActivity) {
                mFeel = it.first
                mFeelColor = it.second
                mDataBinding?.feelColor = mFeelColor
            }
            cancelSelectPicturesLiveData.observe(this@EditDiaryActivity) {
                findViewById<EditText>(R.id.etContent).apply {
                    requestFocus()
                    setSelection(text.length)
                }
            }
            // One selected picture is appended through setImages, which moves the add tile behind
            // it.
            selectPicturesLiveData.observe(this@EditDiaryActivity) {
                setImages(arrayListOf(it))
            }
        }
    }

    /**
     * Events about any other diary id are ignored. UI work is done through runOnUiThread, whatever
     * thread posted the event.
     */
    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            // Event 4004 for this id hides the loader, opens the result screen with code 3 and
            // closes this screen.
            4004 -> {
                val id = event.objects[0] as String
                if (id == mId) {
                    runOnUiThread {
                        hideDialogLoading()
                        PublishDiaryResultActivity.start(this@EditDiaryActivity, 3)
                        finish()
                    }
                }
            }
            4005 -> {
                val id = event.objects[0] as String
                val errorCode = event.objects[1] as Int
                if (id == mId) {
                    runOnUiThread {
                        hideDialogLoading()
                        // Error code 5 opens the result screen with code 2, and error code 10
                        // deletes the local entry and shows a toast. Any other code opens the
                        // default result screen; every case then closes this screen.
                        when (errorCode) {
                            5 -> PublishDiaryResultActivity.start(this@EditDiaryActivity, 2)
                            10 -> {
                                DiaryManager.instance.deleteDiary(id)
                                ToastUtil.showShort(this@EditDiaryActivity, "内容不合法,已自动删除")
                            }
                            else -> PublishDiaryResultActivity.start(this@EditDiaryActivity)
                        }
                        finish()
                    }
                }
            }
            4006 -> {
                // Event 4006 reads its id with getObject instead of objects[0], then opens the
                // default result screen.
                val id = event.getObject() as String
                if (id == mId) {
                    runOnUiThread {
                        hideDialogLoading()
                        PublishDiaryResultActivity.start(this@EditDiaryActivity)
                        finish()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops playback; the timer and player are reset by stopPlayVoice.
        stopPlayVoice()
    }

    private fun parseIntent() {
        // Without KEY_ID the activity finishes, and the fields keep their defaults.
        if (!intent.hasExtra(KEY_ID)) {
            finish()
            return
        }
        mId = intent.getStringExtra(KEY_ID) ?: ""
        mYear = intent.getIntExtra(KEY_YEAR, 0)
        mMonth = intent.getIntExtra(KEY_MONTH, 0)
        mDay = intent.getIntExtra(KEY_DAY, 0)
    }

    private fun initLocation() {
        // The lambda passed to PermissionUtils.location gets the best location and asks the view
        // model for default info. The answer arrives through diaryDefaultInfoLiveData.
        PermissionUtils.location(this) {
            val location = LocationUtils.getBestLocation()
            mViewModel.getDiaryDefaultInfo(location)
        }
    }

    /**
     * Takes the current text as the new voice snapshot, so later recognition results are added to
     * the text as it stands after the delete. It then clears the audio list and stops playback.
     */
    private fun clearVoiceContent(activity: EditDiaryActivity) {
        activity.mContent = activity.findViewById<EditText>(R.id.etContent).text.toString()
        activity.setAudio(null)
        activity.stopPlayVoice()
    }

    /**
     * Once the "no more reminder" button has stored false under show_delete_voice_dialog, later
     * deletes skip the dialog. Both dialog buttons delete the voice.
     */
    private fun deleteVoice() {
        if (!SPUtils.getBoolean(this, "show_delete_voice_dialog", true)) {
            clearVoiceContent(this)
        } else {
            CustomDialog.showDialog(
                this,
                StringUtils.getDialogSpannable("删除语音会清除语音内容", 0, 4),
                R.string.delete,
                R.string.no_more_reminder,
                object : CustomDialog.DialogListener {
                    override fun onNegativeListener() {
                        clearVoiceContent(this@EditDiaryActivity)
                        SPUtils.put(this@EditDiaryActivity, "show_delete_voice_dialog", false)
                    }

                    override fun onPositiveListener() {
                        clearVoiceContent(this@EditDiaryActivity)
                    }
                })
        }
    }

    /**
     * Null clears every audio entry and hides the voice row. A path is appended and its duration
     * shown. Either way the view model receives the same list instance.
     */
    private fun setAudio(audioFilePath: FilePath?) {
        when {
            audioFilePath == null -> {
                mAudioPath.clear()
                mDataBinding?.showVoice = View.GONE
            }
            else -> {
                mAudioPath.add(audioFilePath)
                mDataBinding?.showVoice = View.VISIBLE
                findViewById<TextView>(R.id.tvDuration).text = "${audioFilePath.audioDuration}s"
            }
        }
        mViewModel.audioFilePathLiveData.value = mAudioPath
    }

    private fun setImages(images: List<FilePath>) {
        // Null or empty input changes nothing, so the add tile and image count stay as they are.
        if (images.isNullOrEmpty()) {
            return
        }
        val imgList = images.map {
            val localPath = it.localFileRealPath
            val remotePath = it.remoteFileRealPath
            // The local file is preferred when it exists, kept as stored (with its file:// prefix) so
            // that saving matches it to the stored image. Otherwise the remote path is used.
            if (!File(localPath).exists()) remotePath else it.localPath
        }

        // The add tile is taken off before appending so that new images land in front of it. For
        // example, two images plus the tile, plus one picked image, gives three images; the count
        // becomes 3 and the tile is re-added while 3 is below MAX_PICTURES_NUM.
        if (mImageAdapter.data.isNotEmpty() && mImageAdapter.data.last().isEmpty()) {
            mImageAdapter.removeAt(mImageAdapter.data.lastIndex)
        }
        mImageAdapter.addData(imgList)
        // Posted before the tile is re-added, so the count covers only the current items.
        mViewModel.imageSizeLiveData.value = mImageAdapter.data.size
        if (mImageAdapter.data.size < PicturesFragment.MAX_PICTURES_NUM) {
            mImageAdapter.addData("")
        }
    }

    /**
     * Position -1 closes the panel container; 0, 1 and 2 open the audio, mood and picture panels.
     * Every icon is reset to its normal image first and only the chosen one is lit.
     */
    private fun checkMenu(position: Int) {
        findViewById<ImageView>(R.id.ivAudio).setImageResource(R.mipmap.icon_voice_nor)
        findViewById<ImageView>(R.id.ivMood).setImageResource(R.mipmap.icon_mood_nor)
        findViewById<ImageView>(R.id.ivPicture).setImageResource(R.mipmap.icon_picture_nor)
        if (position == -1) {
            mCheckMenu = false
            findViewById<FrameLayout>(R.id.fl).visibility = View.GONE
            return
        } else {
            findViewById<EditText>(R.id.etContent).clearFocus()
            // With the keyboard hidden, the container shows at once. Otherwise the keyboard is
            // hidden and the soft-input listener shows the container on the next keyboard change.
            if (!KeyboardUtils.isSoftInputVisible(this)) {
                findViewById<FrameLayout>(R.id.fl).visibility = View.VISIBLE
            } else {
                mCheckMenu = true
                KeyboardUtils.hideSoftInput(this)
            }
        }

        mLastFragment?.let {
            supportFragmentManager.beginTransaction().hide(it).commit()
        }
        when (position) {
            0 -> {
                // Snapshot taken when the audio panel opens; voice recognition results are added
                // after this text.
                mContent = findViewById<EditText>(R.id.etContent).text.toString()
                findViewById<ImageView>(R.id.ivAudio).setImageResource(R.mipmap.icon_voice_light)
                supportFragmentManager.beginTransaction().show(mAudioFragment).commit()
                mLastFragment = mAudioFragment
            }
            1 -> {
                findViewById<ImageView>(R.id.ivMood).setImageResource(R.mipmap.icon_mood_light)
                supportFragmentManager.beginTransaction().show(mMoodFragment).commit()
                mLastFragment = mMoodFragment
            }
            2 -> {
                findViewById<ImageView>(R.id.ivPicture).setImageResource(R.mipmap.icon_picture_light)
                supportFragmentManager.beginTransaction().show(mPicturesFragment).commit()
                mLastFragment = mPicturesFragment
            }
        }
    }

    private fun startPlayVoice() {
        // Nothing happens if playback is already on or no audio exists. mPlayVoice is set at
        // launch, so a second call made while the IO step runs is ignored.
        if (!mPlayVoice && mAudioPath.isNotEmpty()) {
            val file = mAudioPath.first()
            lifecycleScope.launch {
                mPlayVoice = true
                // plays the voice and counts down the recorded duration in seconds
                // The file check and playback start run on IO, off the main thread.
                withContext(Dispatchers.IO) {
                    val localFileRealPath = file.localFileRealPath
                    val remoteFileRealPath = file.remoteFileRealPath
                    // Prefer the local copy, fall back to the remote one
                    val realPath = if (File(localFileRealPath).exists()) localFileRealPath else remoteFileRealPath
                    AudioTrackManager.getInstance(this@EditDiaryActivity).startPlay(realPath)
                }
                // The countdown lasts the recorded duration in whole seconds; for example, 5 gives
                // a 5000 ms timer ticking each second. The voice icon switches to an animated GIF.
                withContext(Dispatchers.Main) {
                    mCount = -1
                    mTimer?.cancel()
                    mTimer = MyTimer(file.audioDuration.toInt() * 1000L)
                    mTimer?.start()
                    Glide.with(findViewById<ImageView>(R.id.ivVoice)).asGif().load(R.mipmap.ic_voice_playing).into(findViewById<ImageView>(R.id.ivVoice))
                    mPlayVoice = true
                }
            }
        }
    }

    /**
     * The timer is cancelled right away. The player stop, icon reset and duration label reset run
     * only while playing, and the final -1 tells observers playback ended.
     */
    private fun stopPlayVoice() {
        mTimer?.cancel()
        if (mPlayVoice) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    mTimer = null
                    AudioTrackManager.getInstance(this@EditDiaryActivity).stopPlay()
                }
                withContext(Dispatchers.Main) {
                    mCount = -1
                    GlideImageLoader.create(findViewById<ImageView>(R.id.ivVoice)).loadLocalImage(R.mipmap.ic_voice_normal)
                    mPlayVoice = false
                    if (mAudioPath.isNotEmpty()) {
                        val time = mAudioPath.first().audioDuration
                        findViewById<TextView>(R.id.tvDuration).text = "${time}s"
                    }
                    mViewModel.voicePlayStatusLiveData.value = mCount
                }
            }
        }
    }

    /**
     * Builds the note from the screen state, saving only non-empty image entries and the current
     * audio list. The note is stored without upload when offline, anonymous or expired, or when
     * cloud storage is full and the id starts with QYDiaryId_. Each of these cases opens the
     * result screen right away; otherwise the note is uploaded and the loader waits for the RxBus
     * result.
     */
    private fun saveDiary(content: String) {
        RxBus.getDefault().post(RxBusEvent(4007))
        val note = QianNote()
        note.sd_id = mId
        note.content = content
        val imgs = mImageAdapter.data.filter { it.isNotEmpty() }
        note.img_path = imgs.map { FilePath(it, "") }
        note.feel = mFeel
        note.feelcolor = mFeelColor
        note.feelmood = 338
        note.address = mAddress
        note.weather = mWeather
        note.audio_path = mAudioPath
        note.create_time = TimeUtils.millis2String(mCreateTime)
        val isUpload: Boolean
        // Offline or anonymous: the note is saved locally, the default result screen opens and
        // this screen finishes.
        if (!NetUtil.isNetworkConnected() || UserAccount.instance.isAnonymousAccount) {
            saveDiary(note, false)
            PublishDiaryResultActivity.start(this)
            finish()
        } else {
            when {
                UserAccount.instance.isExpired -> {
                    saveDiary(note, false)
                    PublishDiaryResultActivity.start(this, 1)
                    finish()
                    return
                }
                UserAccount.instance.isCloudStorageFull -> {
                    // With cloud storage full, only ids that start with QYDiaryId_ are kept local;
                    // any other id still goes on to upload.
                    if (mId.startsWith("QYDiaryId_")) {
                        saveDiary(note, false)
                        PublishDiaryResultActivity.start(this, 2)
                        finish()
                        return
                    }
                    isUpload = true
                }
                else -> {
                    isUpload = true
                }
            }
            saveDiary(note, isUpload)
            showDialogLoading()
        }
    }

    private fun saveDiary(note: QianNote, push: Boolean) {
        // For a new entry, the draft task is stopped before the entry is created and the draft is
        // cleared. This way no later tick can write the draft back after clearDraft.
        if (mIsAdd) {
            mSaveDraftService.shutdownNow()
            DiaryManager.instance.createDiary(note, push)
            clearDraft()
        } else {
            DiaryManager.instance.updateDiary(note, push)
        }
    }

    private fun saveDraft() {
        // The text is stored trimmed, matching how publishing checks for empty content.
        SPUtils.put(this, "diary_draft_content", findViewById<EditText>(R.id.etContent).text.toString().trim())

        val imgList = mImageAdapter.data.filter { it.isNotEmpty() }
        if (imgList.isNullOrEmpty()) {
            SPUtils.put(this, "diary_draft_img", "")
        } else {
            // The paths are joined with ";" and the trailing separator is dropped; for example, a
            // and b give "a;b", which initData splits back into two entries.
            val builder = StringBuilder()
            imgList.forEach {
                builder.append(it)
                builder.append(";")
            }
            builder.deleteCharAt(builder.length - 1)
            SPUtils.put(this, "diary_draft_img", builder)
        }
    }

    /**
     * Empties both draft keys, so the next new entry starts blank.
     */
    private fun clearDraft() {
        SPUtils.put(this, "diary_draft_content", "")
        SPUtils.put(this, "diary_draft_img", "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the draft task so it cannot touch views after destruction. For edits this first
        // creates the lazy executor, then shuts it down.
        mSaveDraftService.shutdownNow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST is the request code matched here for picker results. Paths that no
        // longer exist on disk are dropped.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            setImages(selectList.map {
                // On Android Q and later the picker's androidQToPath is used, and path otherwise.
                if (SdkVersionUtils.checkedAndroid_Q()) it.androidQToPath else it.path
            }.filter {
                File(it).exists()
            }.map {
                FilePath(it, "")
            })
        }
    }

    /**
     * Counts down the playback duration in one-second ticks and stops playback when it ends.
     */
    inner class MyTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            stopPlayVoice()
        }

        override fun onTick(millisUntilFinished: Long) {
            mCount += 1
            // Rounds the remaining time up to whole seconds; for example, a first tick at 4998 ms
            // left shows 4998 / 1000 + 1 = 5s.
            findViewById<TextView>(R.id.tvDuration).text = "${millisUntilFinished / 1000 + 1}s"
            mViewModel.voicePlayStatusLiveData.value = mCount
        }
    }
}
