package com.torrerex.storyline

import android.content.Intent

import kotlinx.coroutines.CoroutineScope

class DeepLinkLaunch( private val launchIntent: Intent,private val sourceIntent: Intent,private val activity: SplashActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The incoming link is forwarded as the "deeplink" extra; a null dataString is stored as a
        // null extra.
        launchIntent.putExtra("deeplink", sourceIntent.dataString)
        activity.startActivity(launchIntent).also {
            activity.finish()
        }
    }
}
