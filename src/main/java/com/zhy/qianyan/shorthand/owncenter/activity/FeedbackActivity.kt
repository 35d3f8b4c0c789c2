/*
 * Feedback screen that collects a required text, an optional phone number and up to four images,
 * then submits them through OwnCenterViewModel. The image adapter keeps an empty string as a
 * trailing placeholder slot, and tapping that slot opens a camera or gallery sheet. Camera results
 * (CHOOSE_REQUEST) and gallery results (2002) both resolve to a local file path. That path goes to
 * CropAvatarActivity with request 2001, and the cropped path it returns takes the placeholder's
 * place. On commit, chosen images are uploaded first, and the view model call follows only after
 * the upload succeeds; the loading dialog is closed by the LiveData observers or by the upload
 * failure branch.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.CropAvatarActivity
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.owncenter.adapter.FeedbackImgAdapter
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.utils.PermissionUtils
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.view.CustomBottomPicker
import com.zhy.qianyan.shorthand.view.GlideEngine
import kotlinx.android.synthetic.main.activity_feedback.*
import java.io.File

class FeedbackActivity : BaseActivityKt() {

    private val mViewModel by viewModels<OwnCenterViewModel>()

    private val mAdapter by lazy {
        FeedbackImgAdapter()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        toolbar.setTitle("用户反馈")
        toolbar.setOnTitleBarClickListener({
            finish()
        })

        // Button width is the screen width minus 32dp, and its height keeps a fixed ratio to that
        // width; for example, a width of 1000px gives a height of (1000 * 0.11890244).toInt() =
        // 118px.
        val screenWidth = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(32f)
        ScreenUtils.setViewWidth(ivCommit, screenWidth)
        ScreenUtils.setViewHeight(ivCommit, (screenWidth * 0.11890244f).toInt())

        rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv.adapter = mAdapter

        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 300; this listener only updates the counter and
                // does not cut the text.
                tvContentCount.text = "${s!!.length}/300"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        mAdapter.run {
            // Seeds the single empty placeholder, so the list starts with one tappable "add" slot.
            addData("")
            setOnItemClickListener { adapter, view, position ->
                val path = adapter.data[position] as String
                // Only the placeholder reacts to taps; slots that already hold a path do nothing.
                if (path.isEmpty()) {
                    choosePicture()
                }
            }
        }

        ivCommit.setOnClickListener {
            commit()
        }
    }

    override fun initObserver() {
        // On success the dialog closes, a toast shows and the screen finishes; on failure only the
        // dialog closes, so the input stays for another try.
        mViewModel.commitFeedbackSuccessLiveData.observe(this) {
            hideDialogLoading()
            ToastUtil.showShort(this, "提交反馈成功~")
            finish()
        }
        mViewModel.commitFeedbackFailLiveData.observe(this) {
            hideDialogLoading()
        }
    }

    private fun choosePicture() {

        // A new sheet is built on every tap, and the lazy delegate is read immediately on the next
        // line, so nothing is cached between calls.
        val pictureActionSheet by lazy {
            CustomBottomPicker(this)
        }
        pictureActionSheet.showAlert(
            resources.getStringArray(R.array.photo_array), object : CustomBottomPicker.OnPickerSelectListener {
                override fun onSelectItem(position: Int) {
                    // Positions follow the order of R.array.photo_array: 0 opens the camera, 1
                    // opens the gallery, and any other position does nothing.
                    when (position) {
                        0 -> {
                            PermissionUtils.camera(this@FeedbackActivity) {
                                // The camera result returns with PictureConfig.CHOOSE_REQUEST and
                                // is handled in onActivityResult.
                                PictureSelector.create(this@FeedbackActivity)
                                    .openCamera(PictureMimeType.ofImage())
                                    .selectionMode(PictureConfig.SINGLE)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .isAndroidQTransform(true)
                                    .forResult(PictureConfig.CHOOSE_REQUEST)
                            }
                        }
                        1 -> {
                            PermissionUtils.gallery(this@FeedbackActivity) {
                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                // Request code 2002 marks a gallery pick, whose Uri
                                // onActivityResult turns into a file path.
                                startActivityForResult(intent, 2002)
                            }
                        }
                        else -> {

                        }
                    }
                }

                override fun onCancel() {
                }
            }
        )
    }

    private fun commit() {
        // Content is trimmed, so input made only of whitespace counts as empty; the phone number
        // may be empty.
        val content = etContent.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.showShort(this@FeedbackActivity, "请输入遇到的问题或建议")
            return
        }
        val tel = etPhone.text.toString().trim()
        // Drops the empty placeholder so that only real image paths are uploaded.
        val filePathList = mAdapter.data.asSequence()
            .filter {
                it.isNotEmpty()
            }
            .map {
                FilePath(it, "")
            }
            .toList()

        if (filePathList.isNotEmpty()) {
            showDialogLoading()
            DiaryFileUpDownloader().startUpload(filePathList) { success, error ->
                if (success) {
                    // Joins the remote paths with a trailing comma; for example, two images give
                    // "a,b,".
                    val sb = StringBuilder()
                    filePathList.forEach {
                        sb.append(it.remoteFileRealPath).append(",")
                    }
                    mViewModel.commitFeedback(content, sb.toString(), tel)
                } else {
                    hideDialogLoading()
                    ToastUtil.showShort(this@FeedbackActivity, "图片上传失败，请重试~")
                }
            }
        } else {
            showDialogLoading()
            // With no images, an empty string is sent as the image list and no upload happens.
            mViewModel.commitFeedback(content, "", tel)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNotEmpty()) {
                        val intent = Intent(this, CropAvatarActivity::class.java)
                        // Android Q and later use androidQToPath instead of path; paths whose file
                        // does not exist are dropped, and only the first remaining one is cropped.
                        val list = PictureSelector.obtainMultipleResult(data)
                            .asSequence()
                            .map {
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    it.androidQToPath
                                } else {
                                    it.path
                                }
                            }
                            .filter {
                                File(it).exists()
                            }
                            .toList()

                        if (list.isNotEmpty()) {
                            intent.putExtra("object", list[0])
                            startActivityForResult(intent, 2001)
                        }
                    }
                }
                2001 -> {
                    val path = data.getStringExtra("object") ?: ""
                    // Removes the trailing placeholder before appending the cropped path, so the
                    // placeholder stays last.
                    mAdapter.removeAt(mAdapter.data.size - 1)
                    mAdapter.addData(path)

                    // Traced from [""]: the first crop gives [p1], size 1 shows "1/4张" and re-adds
                    // the placeholder; the fourth crop leaves four paths and no placeholder, so no
                    // further picks are offered.
                    if (mAdapter.data.size < 4) {
                        tvPictureCount.text = "${mAdapter.data.size}/4张"
                        mAdapter.addData("")
                    } else {
                        tvPictureCount.text = "4/4张"
                    }
                }
                2002 -> {
                    // Reads the file path from the DATA column of the picked Uri; a null Uri or a
                    // null cursor skips cropping, and use closes the cursor.
                    val projection = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = data.data?.let {
                        contentResolver.query(it, projection, null, null, null)
                    }
                    cursor?.use {
                        it.moveToFirst()
                        val columnIndex = it.getColumnIndex(projection[0])
                        val filePath = it.getString(columnIndex)
                        val intent = Intent(this, CropAvatarActivity::class.java)
                        intent.putExtra("object", filePath)
                        startActivityForResult(intent, 2001)
                    }
                }
            }
        }
    }

}
