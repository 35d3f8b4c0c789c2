package com.zhy.qianyan.shorthand.diary.activity

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Each call builds a new one-thread scheduler, so its tasks run one at a time.
 */
object SaveDraftServiceInitializer : () -> ScheduledExecutorService {
    override fun invoke() = Executors.newScheduledThreadPool(1)
}
