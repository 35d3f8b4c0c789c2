/*
 * Lets the user edit their avatar, nickname, gender and signature, all seeded from `UserAccount`.
 * Picking an avatar runs in three steps: the camera (`CHOOSE_REQUEST`) or the gallery (2002) hands
 * a local file path to `CropAvatarActivity` (2001), and the cropped path returned from there
 * becomes `mAvatarPath`. Saving uploads that file first when it differs from the stored avatar,
 * then calls `OwnCenterViewModel.editUser`. The success observer writes the sent values back into
 * `UserAccount`, posts event 2007 and finishes. A phone number bound in `BindingPhoneActivity`
 * comes back through `rxCall` as event 2006.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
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
import com.zhy.qianyan.shorthand.databinding.ActivityEditUserInfoBinding
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.login.activity.BindingPhoneActivity
import com.zhy.qianyan.shorthand.login.activity.ForgetPasswordActivity
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.utils.PermissionUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomBottomPicker
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import com.zhy.qianyan.shorthand.view.GlideEngine
import java.io.File

class EditUserInfoActivity : BaseActivityKt() {

    private var mDataBinding: ActivityEditUserInfoBinding? = null
    private val mViewModel: OwnCenterViewModel by viewModels()

    private var mIsMan = true

    /**
     * Starts as the stored avatar and is replaced by the cropped local file path from request
     * 2001; `saveUserInfo` uploads only when it no longer equals the stored avatar.
     */
    private var mAvatarPath = UserAccount.instance.avatar
    private var mBindPhone = UserAccount.instance.bindPhone
    /**
     * Remote avatar address sent to `editUser` and written back to `UserAccount` on success; it is
     * the old avatar unless an upload just finished.
     */
    private var mAvatarUrl = ""
    /**
     * Values sent by the latest save, read back by the success observer; a sex of -1 or an empty
     * sign means that field was left unchanged.
     */
    private var mLatestNickname = ""
    private var mLatestSex = -1
    private var mLatestSign = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun initView() {
        // Sex 1 shows as man and any other value as woman; `saveUserInfo` sends 1 or 2.
        mIsMan = UserAccount.instance.sex == 1
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.apply {
            lifecycleOwner = this@EditUserInfoActivity
            isThirdPartyLogin = UserAccount.instance.isThirdPartyLogin
            isMan = mIsMan
            // Masks the last four characters, so "1234567" becomes "123****"; a number of four
            // characters or fewer shows as empty.
            phone = if (mBindPhone.length > 4) {
                mBindPhone.substring(0, mBindPhone.length - 4) + "****"
            } else {
                ""
            }
        }
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            setTitle("编辑资料")
            setMenuName("保存")
            // The first lambda handles the back button and the second handles the "保存" menu item.
            setOnTitleBarClickListener(
                { finish() },
                { saveUserInfo() }
            )
        }
        Glide.with(this).load(mAvatarPath).circleCrop().into(findViewById<ImageView>(R.id.ivAvatar))
        // 设置昵称
        findViewById<EditText>(R.id.etNickname).setText(UserAccount.instance.nickName)
        // 设置个性签名
        findViewById<EditText>(R.id.etRemark).setText(UserAccount.instance.sign)
        // 设置个性签名字数
        findViewById<TextView>(R.id.tvRemarkLength).text =
            "${UserAccount.instance.sign.length}/30"
        // Only flips local state and the binding; nothing is stored until the user saves.
        findViewById<TextView>(R.id.tvGender).setOnClickListener {
            mIsMan = !mIsMan
            mDataBinding?.isMan = mIsMan
            ToastUtil.showShort(this, "每个用户性别只能选择1次，不可更改")
        }
        // 个性签名输入框字数变化的时候使得下面的字数统计也更新
        findViewById<EditText>(R.id.etRemark).addTextChangedListener(object : TextWatcher {
            // Redraws the counter on every edit; the "/30" is display text only and this watcher
            // does not cap the input.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tvRemarkLength).text = "${s.length}/30"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // 头像
        findViewById<ConstraintLayout>(R.id.clAvatar).setOnClickListener { setAvatar() }
        // 设置密码
        findViewById<ConstraintLayout>(R.id.clSetPassword).setOnClickListener {
            ForgetPasswordActivity.start(this, false)
        }
        // 手机绑定
        findViewById<ConstraintLayout>(R.id.clBindingPhone).setOnClickListener {
            // `mBindPhone` is refreshed by `rxCall` event 2006, so after binding on the other
            // screen, this click shows the toast instead.
            if (mBindPhone.isNotEmpty()) {
                ToastUtil.showShort(this, "您已绑定手机号")
            } else {
                BindingPhoneActivity.start(this)
            }
        }
    }

    override fun initObserver() {
        // The nickname is always written, since `saveUserInfo` falls back to the old nickname; sex
        // and sign are written only when they changed. The loading dialog shown in `saveUserInfo`
        // is hidden here or in the failure observer.
        mViewModel.editUserSuccessLiveData.observe(this) {
            hideDialogLoading()
            UserAccount.instance.setAvatar(mAvatarUrl)
            UserAccount.instance.setNickname(mLatestNickname)
            if (mLatestSex != -1) UserAccount.instance.setSex(mLatestSex)
            if (mLatestSign.isNotEmpty()) UserAccount.instance.setSign(mLatestSign)
            RxBus.getDefault().post(RxBusEvent(2007))
            finish()
        }
        mViewModel.editUserFailLiveData.observe(this) { hideDialogLoading() }
    }

    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            // 更改手机号
            2006 -> {
                // Assumes the event payload is the new phone string; it is masked the same way as
                // in `initView`.
                mBindPhone = event.`object` as String
                mDataBinding?.phone = if (mBindPhone.length > 4) {
                    mBindPhone.substring(0, mBindPhone.length - 4) + "****"
                } else {
                    ""
                }
            }
        }
    }

    /**
     * 设置头像
     */
    private fun setAvatar() {
        val customBottomPicker = CustomBottomPicker(this)
        customBottomPicker.showAlert(
            resources.getStringArray(R.array.photo_array),
            object : CustomBottomPicker.OnPickerSelectListener {
                override fun onSelectItem(position: Int) {
                    // Positions follow the item order of `R.array.photo_array`.
                    when (position) {
                        0 -> { //拍照
                            // The camera result arrives in `onActivityResult` under
                            // `PictureConfig.CHOOSE_REQUEST`.
                            PermissionUtils.camera(this@EditUserInfoActivity) {
                                // 进入相机
                                PictureSelector.create(this@EditUserInfoActivity)
                                    .openCamera(PictureMimeType.ofImage())
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .isAndroidQTransform(true)
                                    .selectionMode(PictureConfig.SINGLE)
                                    .forResult(PictureConfig.CHOOSE_REQUEST)
                            }
                        }
                        1 -> { //从相册中获取
                            PermissionUtils.gallery(this@EditUserInfoActivity) {
                                val intent = Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                )
                                // Request code 2002 routes the picked image to the gallery branch
                                // of `onActivityResult`.
                                startActivityForResult(
                                    intent,
                                    2002
                                )
                            }
                        }
                    }
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo() {
        // The stored values are read before anything is overwritten, so each field is sent only
        // when it differs. Example: stored nickname "A" and a field left blank trims to "", so "A"
        // is sent again. Stored sex 1 with the man option still selected gives -1, meaning
        // unchanged.
        val avatarOld = UserAccount.instance.avatar
        val nicknameOld = UserAccount.instance.nickName
        val sexOld = UserAccount.instance.sex
        val signOld = UserAccount.instance.sign
        mLatestNickname = findViewById<EditText>(R.id.etNickname).text.toString().trim()
        mLatestSex = if (mIsMan) 1 else 2
        mLatestSign = findViewById<EditText>(R.id.etRemark).text.toString().trim()
        // 本地上传的头像地址
        mAvatarPath = if (avatarOld != mAvatarPath && mAvatarPath.isNotEmpty()) mAvatarPath else ""
        // 先将mAvatarUrl重置为当前头像地址
        mAvatarUrl = avatarOld
        mLatestNickname =
            if (nicknameOld != mLatestNickname && mLatestNickname.isNotEmpty()) mLatestNickname else nicknameOld
        mLatestSex = if (sexOld != mLatestSex) mLatestSex else -1
        // A signature cleared to empty is treated as unchanged, and the observer then skips
        // `setSign`.
        mLatestSign = if (signOld != mLatestSign && mLatestSign.isNotEmpty()) mLatestSign else ""
        if (mAvatarPath.isNotEmpty()) {
            // 有新的头像需要上传
            showDialogLoading()
            // The same `FilePath` object is read after the upload, so `remotePath` is taken from
            // this element once the uploader has filled it in.
            val avatars = arrayListOf(FilePath(mAvatarPath, ""))
            val diaryFileUpDownloader = DiaryFileUpDownloader()
            // On failure the dialog is hidden and the user can retry. On success the dialog stays
            // up until an `editUser` observer fires.
            diaryFileUpDownloader.startUpload(avatars) { success, _ ->
                run {
                    if (success) {
                        // 请求修改用户信息
                        mAvatarUrl = avatars.first().remotePath
                        mViewModel.editUser(mAvatarUrl, mLatestNickname, mLatestSex, mLatestSign)
                    } else {
                        hideDialogLoading()
                        ToastUtil.showShort(this, "头像上传失败，请重试")
                    }
                }
            }
        } else {
            // 无需上传头像
            showDialogLoading()
            mViewModel.editUser(mAvatarUrl, mLatestNickname, mLatestSex, mLatestSign)
        }
    }

    /**
     * Results chain together: camera and gallery results both start `CropAvatarActivity` with the
     * local path in the "object" extra, and its result (2001) sets the avatar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 相机返回的头像
                    if (PictureSelector.obtainMultipleResult(data).isNotEmpty()) {
                        val intent = Intent(this, CropAvatarActivity::class.java)
                        // On Android Q and later the transformed copy path is used, and paths
                        // whose file does not exist are dropped. Only the first remaining path is
                        // cropped, and nothing happens if none remain.
                        val multipleResult = PictureSelector.obtainMultipleResult(data)
                            .map { if (SdkVersionUtils.checkedAndroid_Q()) it.androidQToPath else it.path }
                            .filter { File(it).exists() }
                        if (multipleResult.isNotEmpty()) {
                            intent.putExtra("object", multipleResult.first())
                            startActivityForResult(intent, 2001)
                        }
                    }
                }
                // Resolves the picked content URI to a file path through the `MediaStore` DATA
                // column, because the crop screen takes a path string.
                2002 -> {
                    // 相册返回的头像
                    val projection = arrayOf(MediaStore.Images.Media.DATA)
                    val uri = data.data
                    if (uri != null) {
                        contentResolver.query(uri, projection, null, null, null)?.use {
                            it.moveToFirst()//行指针指向要处理的数据
                            //index是某一列数据的索引
                            val index = it.getColumnIndex(projection.first())
                            val localPath = it.getString(index)
                            // 跳转到头像裁剪页
                            val intent = Intent(this, CropAvatarActivity::class.java)
                            intent.putExtra("object", localPath)
                            startActivityForResult(intent, 2001)
                        }
                    }
                }
                // A missing extra gives "", which `saveUserInfo` treats as no new avatar to
                // upload.
                2001 -> {
                    mAvatarPath = data.getStringExtra("object") ?: ""
                    Glide.with(this).load(mAvatarPath).circleCrop()
                        .into(findViewById<ImageView>(R.id.ivAvatar))
                }
            }
        }
    }

    companion object {
        /**
         * Starts the screen without extras; all initial values come from `UserAccount`.
         */
        fun start(context: Context) {
            val intent = Intent(context, EditUserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }
}
