package com.torrerex.storyline

import android.content.Intent

import kotlinx.coroutines.CoroutineScope

class DeepLinkLaunch( private val launchIntent: Intent,private val sourceIntent: Intent,private val activity: SplashActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The incoming link (a launcher shortcut's is its "deeplink" extra) is forwarded as the
        // "deeplink" extra; without one a null extra is stored.
        launchIntent.putExtra("deeplink", sourceIntent.dataString ?: sourceIntent.getStringExtra("deeplink"))
        activity.startActivity(launchIntent).also {
            activity.finish()
        }
    }
}
