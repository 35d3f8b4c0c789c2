/*
 * Callback for a file-producing task: a File on success, or a bare failure.
 */
package com.zhy.qianyan.shorthand.utils.image;

import java.io.File;

public interface FileListener {
    void onSuccess(File file);
    void onFail();
}
