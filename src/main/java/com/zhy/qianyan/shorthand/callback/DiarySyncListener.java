/*
 * Callback that receives whether syncing one diary note succeeded, along with that note.
 */
package com.zhy.qianyan.shorthand.callback;

import com.zhy.qianyan.shorthand.greendao.QianNote;

public interface DiarySyncListener {
    void onDiarySyncResult(boolean success, QianNote note);
}
