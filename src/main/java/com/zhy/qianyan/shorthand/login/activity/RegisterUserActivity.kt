package com.zhy.qianyan.shorthand.login.activity

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.CropAvatarActivity
import com.zhy.qianyan.shorthand.databinding.ActivityRegisterUserBinding
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.login.viewmodel.LoginViewModel
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.utils.ChannelUtils
import com.zhy.qianyan.shorthand.utils.PermissionUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.CustomBottomPicker
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import com.zhy.qianyan.shorthand.view.GlideEngine
import java.io.File

class RegisterUserActivity: BaseActivityKt() {

    /**
     * Each caller passes the account and token as extras under these two keys; parseIntent reads
     * them back.
     */
    companion object {
        private const val KEY_ACCOUNT = "key_account"
        private const val KEY_TOKEN = "key_token"
        fun start(context: Context, account: String, token: String) {
            val intent = Intent(context, RegisterUserActivity::class.java)
            intent.putExtra(KEY_ACCOUNT, account)
            intent.putExtra(KEY_TOKEN, token)
            context.startActivity(intent)
        }
    }

    /**
     * The activity-scoped LoginViewModel performs registration, and initObserver listens to its
     * success and failure LiveData.
     */
    private val mViewModel: LoginViewModel by viewModels()

    /**
     * This stays null until initView binds it to the root view, so every access uses a safe call.
     */
    private var mDataBinding: ActivityRegisterUserBinding? = null

    private var mAccount = ""
    private var mToken = ""

    /**
     * This holds either one of the two default remote avatar URLs or a local file path returned by
     * CropAvatarActivity. The confirm handler compares it against both default URLs to decide
     * whether an upload is needed first.
     */
    private var mAvatarPath = ""
    /**
     * True sends the sex code "1" to registerUser and false sends "2". It also decides which
     * default avatar URL is shown.
     */
    private var mSelectedMan = true

    /**
     * The extras are read here, so mAccount and mToken are filled in whenever the layout id is
     * requested.
     */
    override fun getLayoutId(): Int {
        parseIntent()
        return R.layout.activity_register_user
    }

    override fun initView() {

        // This binds the already inflated root view rather than inflating the layout again. The
        // initial sex selection is pushed into the binding right after.
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.lifecycleOwner = this
        mDataBinding?.selectedMan = mSelectedMan

        val titleBar = findViewById<CustomTitleBar>(R.id.toolbar)
        titleBar.setTitle("完善资料")
        titleBar.setOnTitleBarClickListener({
            finish()
        })

        // The boy default matches the initial value of mSelectedMan, which is true.
        mAvatarPath = "https://cdn.app.example/resource/img/avatar/boy_choose.webp"
        Glide.with(this)
                .load(mAvatarPath)
                .circleCrop()
                .into(findViewById(R.id.ivAvatar))

        // Tapping the option that is already selected does nothing. Only a switch flips the flag,
        // updates the binding and shows the toast.
        findViewById<TextView>(R.id.tvMan).setOnClickListener {
            if (!mSelectedMan) {
                mSelectedMan = !mSelectedMan
                mDataBinding?.selectedMan = mSelectedMan
                ToastUtil.showShort(this@RegisterUserActivity, "性别只能修改1次，请谨慎使用哦")
                // File(url).exists() is false for a remote URL, so a default avatar follows the
                // sex switch. A locally cropped picture that exists on disk is kept.
                if (!File(mAvatarPath).exists()) {
                    mAvatarPath = "https://cdn.app.example/resource/img/avatar/boy_choose.webp"
                    Glide.with(this)
                            .load(mAvatarPath)
                            .circleCrop()
                            .into(findViewById(R.id.ivAvatar))
                }
            }
        }

        // This mirrors the tvMan handler, except it switches to false and uses the girl default
        // URL.
        findViewById<TextView>(R.id.tvWoman).setOnClickListener {
            if (mSelectedMan) {
                mSelectedMan = !mSelectedMan
                mDataBinding?.selectedMan = mSelectedMan
                ToastUtil.showShort(this@RegisterUserActivity, "性别只能修改1次，请谨慎使用哦")
                if (!File(mAvatarPath).exists()) {
                    mAvatarPath = "https://cdn.app.example/resource/img/avatar/girl_choose.webp"
                    Glide.with(this)
                            .load(mAvatarPath)
                            .circleCrop()
                            .into(findViewById(R.id.ivAvatar))
                }
            }
        }

        findViewById<ConstraintLayout>(R.id.clAvatar)
        .setOnClickListener {
            setAvatar()
        }

        // Checks run in order: first the avatar, then the nickname. For example, the girl default
        // URL passes, an existing cropped file passes, and an empty mAvatarPath fails with the
        // avatar toast.
        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            if (mAvatarPath != "https://cdn.app.example/resource/img/avatar/boy_choose.webp"
                && mAvatarPath != "https://cdn.app.example/resource/img/avatar/girl_choose.webp"
                && !File(mAvatarPath).exists()) {
                ToastUtil.showShort(this@RegisterUserActivity, "请记得上传个人头像哦~")
            } else {
                val nickname = findViewById<EditText>(R.id.etNickname).text.toString().trim()
                if (nickname.isEmpty()) {
                    ToastUtil.showShort(this@RegisterUserActivity, "请记得编辑个人昵称哦~")
                } else {
                    // The loading dialog stays up until an upload failure or one of the two
                    // registration observers hides it.
                    showDialogLoading()
                    if (mAvatarPath != "https://cdn.app.example/resource/img/avatar/boy_choose.webp"
                        && mAvatarPath != "https://cdn.app.example/resource/img/avatar/girl_choose.webp") {
                        // The list holds one FilePath with an empty remote part. After a
                        // successful upload, remotePath is read from this same entry and sent as
                        // the avatar.
                        val uploadList = arrayListOf(FilePath(mAvatarPath, ""))
                        val uploader = DiaryFileUpDownloader()
                        uploader.startUpload(uploadList) {
                            isSuccess, _ ->
                            if (isSuccess) {
                                val path = uploadList.first().remotePath
                                mViewModel.registerUser(mToken, mAccount,
                                        path,
                                        if (mSelectedMan) "1" else "2",
                                        nickname, ChannelUtils.getChannel(this@RegisterUserActivity))
                            } else {
                                hideDialogLoading()
                                ToastUtil.showShort(this@RegisterUserActivity, "头像上传失败，请重试~")
                            }
                        }
                    } else {
                        // A default avatar is already a remote URL, so it goes to registration
                        // without any upload.
                        mViewModel.registerUser(mToken, mAccount,
                                mAvatarPath,
                                if (mSelectedMan) "1" else "2",
                                nickname, ChannelUtils.getChannel(this@RegisterUserActivity))
                    }
                }
            }
        }
    }

    override fun initObserver() {
        // On success, the value emitted by the ViewModel is passed to UserAccount as the logged-in
        // user, MainActivity is opened, and this screen closes.
        mViewModel.registerUserSuccessLiveData.observe(this) {
            hideDialogLoading()
            UserAccount.instance.userLogin(it)
            MainActivity.start(this)
            finish()
        }

        // Failure only dismisses the loading dialog. The form keeps its values, so the user can
        // confirm again.
        mViewModel.registerUserFailLiveData.observe(this) {
            hideDialogLoading()
        }
    }

    /**
     * A missing extra becomes an empty string instead of null.
     */
    private fun parseIntent() {
        mAccount = intent.getStringExtra(KEY_ACCOUNT)?:""
        mToken = intent.getStringExtra(KEY_TOKEN)?:""
    }

    /**
     * A bottom picker lists the photo_array entries. Index 0 opens the camera, index 1 opens the
     * gallery, and any other index is ignored.
     */
    private fun setAvatar() {
        val pickPhoto = CustomBottomPicker(this)
        pickPhoto.showAlert(
                resources.getStringArray(R.array.photo_array),
                object : CustomBottomPicker.OnPickerSelectListener {
                    override fun onSelectItem(index: Int) {
                        when (index) {
                            0 -> {
                                // The camera is opened only inside the permission callback. Its
                                // result returns with PictureConfig.CHOOSE_REQUEST.
                                PermissionUtils.camera(this@RegisterUserActivity) {
                                    // 进入相机 可拍照+摄像(关闭)
                                    PictureSelector.create(this@RegisterUserActivity)
                                            .openCamera(PictureMimeType.ofImage())
                                            .selectionMode(PictureConfig.SINGLE)
                                            .imageEngine(GlideEngine.createGlideEngine())
                                            .isAndroidQTransform(true)
                                            .forResult(PictureConfig.CHOOSE_REQUEST)
                                }
                            }
                            1 -> {
                                PermissionUtils.gallery(this@RegisterUserActivity) {
                                    // The system image picker is used here. Its result returns
                                    // with request code 2002, which is handled by querying
                                    // MediaStore for a file path.
                                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                    startActivityForResult(intent, 2002)
                                }
                            }
                        }
                    }

                    // Cancelling the picker leaves the current avatar unchanged.
                    override fun onCancel() {

                    }
                }
        )
    }

    /**
     * Request codes form a chain. CHOOSE_REQUEST and 2002 both send a file path to
     * CropAvatarActivity under request 2001, and 2001 stores the cropped path. Any result other
     * than RESULT_OK, or one with null data, is ignored, so a cancelled crop keeps the previous
     * avatar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val result = PictureSelector.obtainMultipleResult(data)
                    if (result.isNotEmpty()) {
                        val cropIntent = Intent(this, CropAvatarActivity::class.java)
                        // On Android Q and later, androidQToPath is used instead of path. Entries
                        // whose file does not exist are dropped, and only the first remaining path
                        // is cropped.
                        PictureSelector.obtainMultipleResult(data)
                                .map { if (SdkVersionUtils.checkedAndroid_Q()) it.androidQToPath else it.path }
                                .filter { File(it).exists() }
                                .takeIf { it.isNotEmpty() }
                                ?.let {
                                    cropIntent.putExtra("object", it.first())
                                    startActivityForResult(cropIntent, 2001)
                                }
                    }
                }
                2001 -> {
                    // The same "object" extra key carries the path both into CropAvatarActivity
                    // and back out of it.
                    mAvatarPath = data.getStringExtra("object")?:""
                    Glide.with(this)
                            .load(mAvatarPath)
                            .circleCrop()
                            .into(findViewById(R.id.ivAvatar))
                }
                2002 -> {
                    // The DATA column gives the file path of the picked image. This path is needed
                    // because the crop screen takes a path, not a content URI.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    data.data?.let {
                        contentResolver
                                .query(it, filePathColumn, null, null, null)
                                ?.use { c ->
                                    c.moveToFirst()
                                    // Only the first row of the cursor is read. The cursor is
                                    // closed by use once the crop activity has been started.
                                    val picturePath = c.getString(c.getColumnIndex(filePathColumn.first()))
                                    val cropIntent = Intent(this, CropAvatarActivity::class.java)
                                    cropIntent.putExtra("object", picturePath)
                                    startActivityForResult(cropIntent, 2001)
                                }
                    }
                }
            }
        }
    }

}
