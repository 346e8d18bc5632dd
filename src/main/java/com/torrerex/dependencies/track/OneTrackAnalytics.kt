package com.torrerex.dependencies.track

import android.os.Bundle

/**
 * Converts this map to a Bundle through MapBundleUtils.
 */
fun Map<String, Any>.toBundle(): Bundle {
    return MapBundleUtils.mapToBundle(this)
}

/**
 * Converts this Bundle to a map through MapBundleUtils. The replay closure uses this to turn a
 * stored Bundle back into event parameters.
 */
fun Bundle.toMap(): Map<String, Any?> {
    return MapBundleUtils.bundleToMap(this)
}

/**
 * Sends this map as the parameters of the given event.
 */
suspend fun Map<String, Any>.track(event: String) = OneTrackAnalytics.track(event,this)
