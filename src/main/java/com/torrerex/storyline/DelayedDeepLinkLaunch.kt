package com.torrerex.storyline

import android.content.Intent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedDeepLinkLaunch( private val launchIntent: Intent,private val activity: SplashActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 启动应用
        delay(1000)

        // Reads the activity's own intent after the one-second delay, so it sees the intent
        // current at that moment; a launcher shortcut's link is its "deeplink" extra.
        launchIntent.putExtra("deeplink", activity.intent.dataString ?: activity.intent.getStringExtra("deeplink"))
        activity.startActivity(launchIntent).also {
            activity.finish()
        }
    }
}
