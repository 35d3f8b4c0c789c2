/*
 * Shows an app-update prompt whose buttons either close it, optionally saving the skipped version,
 * or request storage permission and start downloading the given URL. showAlert builds and shows
 * the dialog and must run first, since initView assigns every view the later methods use. While
 * downloading, progress arrives through setProgress, and setConfirmCanEnable returns the dialog to
 * its pre-download state. isForce and isDownload together decide whether the back key, outside
 * touches and cancel may close it.
 */
package com.zhy.qianyan.shorthand.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.manager.DownloadAppManager;
import com.zhy.qianyan.shorthand.manager.DownloadAppManagerKt;
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil;
import com.zhy.qianyan.shorthand.utils.SPUtils;
import com.zhy.qianyan.shorthand.utils.ToastUtil;

import io.reactivex.functions.Consumer;

/**
 * description：检测版本更新
 */

public class CheckVersionDialog {

    private Activity activity;

    private Dialog dlg;

    private View mDownloadView;
    private View mUpdateInfoView;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView mContentView;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private View mIgnoreView;
    private CheckBox mIgnoreBtn;

    private int width = 0;
    private String mContent;
    private String mUrl;
    private boolean isForce;
    /**
     * True from startDownload until setConfirmCanEnable; the back-key listener reads it to keep
     * the dialog open.
     */
    private boolean isDownload = false;
    private int mVersionCode;
    private LinearLayout llMessage;
    // 打开本弹窗的Kotlin下载管理；为null时由Java的DownloadAppManager下载
    private DownloadAppManagerKt mManagerKt;

    public CheckVersionDialog(Activity activity, String mContent, int mVersionCode, String url) {
        this.activity = activity;
        this.mContent = mContent;
        this.mVersionCode = mVersionCode;
        this.mUrl = url;
    }

    public CheckVersionDialog(Activity activity, String mContent, int mVersionCode, String url, DownloadAppManagerKt managerKt) {
        this(activity, mContent, mVersionCode, url);
        this.mManagerKt = managerKt;
    }

    public Dialog showAlert(boolean isForce) {
        // Set before initView runs, because initView hides the cancel and ignore controls when the
        // update is forced.
        this.isForce = isForce;
        dlg = new Dialog(activity, R.style.custom_dialog);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.check_version_dialog_layout, null);

        initView(layout);

        dlg.setCanceledOnTouchOutside(!this.isForce);
        dlg.setContentView(layout);

        // Showing is skipped for a finishing activity, but the key listener is still attached and
        // the dialog still returned.
        if (!activity.isFinishing()) {
            dlg.show();
        }

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the first back press, so a forced or downloading dialog
                // stays open; isForce here is the method parameter, which equals the field set
                // above.
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (isForce || isDownload) {
                        result = true;
                    }
                }
                return result;
            }
        });
        return dlg;
    }

    private void initView(View layout) {
        mUpdateInfoView = layout.findViewById(R.id.rlUpdateInfo);

        mDownloadView = layout.findViewById(R.id.rlDownload);
        progressBar = layout.findViewById(R.id.pbUpdate);
        tvProgress = layout.findViewById(R.id.tvProgress);
        mContentView = layout.findViewById(R.id.tvContent);
        mIgnoreBtn = layout.findViewById(R.id.ckIgnore);

        mCancelBtn =  layout.findViewById(R.id.btnCancel);

        mConfirmBtn =  layout.findViewById(R.id.btnConfirm);
        mIgnoreView =  layout.findViewById(R.id.lyIgnore);

        mContentView.setText(mContent);

        if (isForce) {
            mCancelBtn.setVisibility(View.GONE);
            mIgnoreView.setVisibility(View.GONE);
        }

        mIgnoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIgnoreBtn.toggle();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version code is saved under ignore_update only when the box is ticked; the
                // dialog closes either way.
                if (mIgnoreBtn.isChecked()) {
                    SPUtils.put(MainApplication.mContext, "ignore_update", mVersionCode);
                    MobClickAgentUtil.onEvent(MainApplication.mContext,"1","本次更新不再提示");
                }

                MobClickAgentUtil.onEvent(MainApplication.mContext, "1" ,"以后再说");
                dlg.dismiss();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestEach emits one Permission for the single requested permission: granted
                // starts the download; a denial with the rationale flag false means the system
                // will not ask again, so the user is pointed to settings; a plain denial does
                // nothing and the button can be tapped again.
                new RxPermissions(activity)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    startDownload();
                                    MobClickAgentUtil.onEvent(MainApplication.mContext, "1","马上升级");
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    ToastUtil.showShort(activity,"您需要在设置中打开[读写]权限");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Locks the dialog against back, outside touches and cancel, swaps the info panel for the
     * progress panel, then hands the URL to the Kotlin manager if one was passed, otherwise to the
     * Java singleton.
     */
    private void startDownload() {
        isDownload = true;
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        mUpdateInfoView.setVisibility(View.GONE);
        mDownloadView.setVisibility(View.VISIBLE);

        if (mManagerKt != null) {
            mManagerKt.downloadApp(mUrl);
        } else {
            DownloadAppManager.getInstance(activity).downloadApp(mUrl);
        }
    }

    /**
     * For example 42 moves the bar to 42 and shows 42%; call only after showAlert, or the views
     * are still null.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        tvProgress.setText(progress + "%");
    }

    /**
     * Re-enables both buttons and lets a non-forced dialog be cancelled again, but leaves the
     * progress panel showing; the null check makes this a no-op when showAlert never ran.
     */
    public void setConfirmCanEnable() {
        if (mConfirmBtn == null) {
            return;
        }
        mConfirmBtn.setText("立即更新");
        mConfirmBtn.setEnabled(true);
        mCancelBtn.setEnabled(true);
        isDownload = false;
        dlg.setCancelable(!isForce);
        dlg.setCanceledOnTouchOutside(!isForce);
    }

}
