/*
 * Lets the user crop, mirror and rotate an image file whose path arrives in the "object" intent
 * extra, then saves the crop as a new PNG and returns that file's path the same way. onCreate
 * first reads the extra in initIntent, which finishes the activity when the extra is absent or the
 * file is missing. It then calls initView, which loads the file into the CropImageView and wires
 * the four buttons. Confirming writes the crop on the main thread after a short delay and finishes
 * with RESULT_OK only when the output file exists; cancel finishes with no result set.
 */
package com.zhy.qianyan.shorthand.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zhy.qianyan.shorthand.BaseActivity;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.utils.FileUtil;
import com.zhy.qianyan.shorthand.utils.IOLib;
import com.zhy.qianyan.shorthand.utils.ToastUtil;
import com.zhy.qianyan.shorthand.view.cropper.CropImageView;
import com.zhy.qianyan.shorthand.view.cropper.ImageSdkLoadCallback;

import java.io.File;

/**
 * Description: 裁剪图片
 */
public class CropAvatarActivity extends BaseActivity implements View.OnClickListener {


    private CropImageView cropImageView;
    private ImageView ivCancel;
    private ImageView ivConfirm;
    private ImageView checkboxMirror;
    private ImageView ivRotate;
    /**
     * 图片路径
     */
    private String imagePath;

    @Override
    protected int getLayoutResId() {
        return R.layout.crop_avatar_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntent must run before initView, because initView reads the imagePath that is set
        // here.
        initIntent();
        initView();
    }

    @Override
    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("object")) {
            imagePath = intent.getStringExtra("object");
            // finish() only marks the activity to close, and onCreate still goes on to initView,
            // which is why initView checks the file again.
            if (!FileUtil.doesExisted(imagePath)) {
                ToastUtil.showShort(this, "图片不存在哦~");
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void initView() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // This repeated check is what skips loading after initIntent has called finish(); the
        // buttons are still bound either way.
        if (FileUtil.doesExisted(imagePath)) {
            // Both load callbacks are empty, so a failed load gives the user no message.
            cropImageView.startLoad(Uri.fromFile(new File(imagePath)), new ImageSdkLoadCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(this);
        checkboxMirror = (ImageView) findViewById(R.id.ivMirror);
        checkboxMirror.setOnClickListener(this);
        ivRotate = (ImageView) findViewById(R.id.ivRotate);
        ivRotate.setOnClickListener(this);
        ivConfirm = (ImageView) findViewById(R.id.iv_confirm);
        ivConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel: {
                finish();
                break;
            }
            case R.id.iv_confirm: {
                showDialogLoading();
                // The Handler is bound to the main looper, so the crop itself runs on the main
                // thread 200 ms later, after the loading dialog has had time to show.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Output goes to the app's external "image" directory under a fresh
                        // IOLib.UUID() name, so each confirm writes a new file.
                        String path = getExternalFilesDir("image") + File.separator +  IOLib.UUID() + ".png";
                        boolean startCrop = false;
                        try {
                            RectF cropRect = cropImageView.getCropRect();
                            startCrop = cropImageView.startCrop(new File(path), cropRect);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideDialogLoading();
                        }
                        // Success needs both a true result from startCrop and the file on disk;
                        // otherwise the dialog is hidden and the activity stays open for another
                        // try.
                        if (startCrop && FileUtil.doesExisted(path)) {
                            hideDialogLoading();
                            Intent intent = new Intent();
                            intent.putExtra("object", path);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            hideDialogLoading();
                        }
                    }
                }, 200);
                break;
            }
            case R.id.ivMirror: {
                cropImageView.flipMirror();
                break;
            }
            case R.id.ivRotate: {
                // The rotation constant depends on the mirror state, so a mirrored image gets
                // ROTATE_M90D instead of ROTATE_90D.
                if (cropImageView.isMirror()) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                } else {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
