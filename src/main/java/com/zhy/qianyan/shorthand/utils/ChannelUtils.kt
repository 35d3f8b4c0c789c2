/*
 * Reads the channel name once from the bundled asset channel.txt and caches it in a volatile
 * field. A missing or unreadable file yields UnknownChannel.
 */
package com.zhy.qianyan.shorthand.utils

import android.content.Context
import java.io.IOException

object ChannelUtils {

    @Volatile
    private var mChannel: String? = null

    fun getChannel(context: Context): String {
        // A blank cached value counts as unset, so a blank file is reread on every call.
        return if (mChannel.isNullOrBlank()) {
            mChannel = getChannelFromAssets(context)
            mChannel!!
        } else {
            mChannel!!
        }
    }

    private fun getChannelFromAssets(context: Context): String {
        var channel = "UnknownChannel"
        try {
            context.assets.open("channel.txt").use { inputStream ->
                val buff = ByteArray(inputStream.available())
                inputStream.read(buff)
                channel = String(buff)
            }
        } catch (ignore: IOException) {
        }
        return channel
    }

}
