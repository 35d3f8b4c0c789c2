package com.zhy.qianyan.shorthand.diary.activity

import android.widget.EditText

import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomDialog

class EditDiaryDialogListener(private val activity: EditDiaryActivity) : CustomDialog.DialogListener {
    override fun onPositiveListener() {
        // Saves using the field's hint, not its text. The cast throws if the hint is null or not a
        // String.
        val hint = activity.findViewById<EditText>(R.id.etContent).hint
        activity.saveDiary(hint as String);
    }

    override fun onNegativeListener() {
    }
}
