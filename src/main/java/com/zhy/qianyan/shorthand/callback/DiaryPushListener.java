/*
 * Callback that receives the outcome, a message and the affected note of a diary delete or modify
 * push.
 */
package com.zhy.qianyan.shorthand.callback;

import com.zhy.qianyan.shorthand.greendao.QianNote;

public interface DiaryPushListener {
    void onDeleteDiaryPushResult(boolean success, String msg, QianNote note);
    void onModifyDiaryPushResult(boolean success, String msg, QianNote note);
}
