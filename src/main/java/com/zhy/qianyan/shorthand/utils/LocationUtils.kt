/*
 * Returns the last known fix from the enabled providers without requesting a new one. A provider
 * is skipped if it throws SecurityException, as happens without location permission, or if it has
 * no fix.
 */
package com.zhy.qianyan.shorthand.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.zhy.qianyan.shorthand.MainApplication

/**
 * 定位：取各定位方式中最近、最准的一次位置，没有时返回 null
 */
object LocationUtils {
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getBestLocation(): Location? {
        val manager = MainApplication.mContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        var best: Location? = null
        for (provider in manager.getProviders(true)) {
            val location = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } ?: continue
            // A fix replaces the current choice if it is newer or has a smaller accuracy radius;
            // for example, a fix at time 2000 with 50 m replaces one at 1000 with 5 m.
            if (best == null || location.time > best.time || location.accuracy < best.accuracy) {
                best = location
            }
        }
        return best
    }
}
