package com.zhy.qianyan.shorthand.diary.activity

import kotlinx.coroutines.delay

/**
 * Suspends 200 ms before initLocation without blocking the calling thread.
 */
suspend fun EditDiaryActivity.initLocationAfterDelay() {
    delay(200)
    initLocation()
}
