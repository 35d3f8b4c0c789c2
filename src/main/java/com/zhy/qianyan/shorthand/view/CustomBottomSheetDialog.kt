package com.zhy.qianyan.shorthand.view

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zhy.qianyan.shorthand.R

/**
 * 底部弹出的 BottomSheetDialog，透明背景主题
 */
class CustomBottomSheetDialog(activity: Activity) : BottomSheetDialog(activity, R.style.BottomDialogTheme)
