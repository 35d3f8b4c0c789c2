/*
 * Reports a download's progress, its failure with the cause, or its success with the saved path.
 */
package com.zhy.qianyan.shorthand.repository.remote.download

sealed class DownloadStatus {
    class DownloadProcess(val currentLength: Long, val length: Long, val process: Float) :
        DownloadStatus()

    class DownloadError(val t: Throwable) : DownloadStatus()
    class DownloadSuccess(val path: String) : DownloadStatus()
}
