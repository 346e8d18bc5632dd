/*
 * Overrides finish() to choose where the user goes when this screen closes. The checks run in
 * order: allowFinish or teenager mode closes directly, and a "backpress" intent extra is opened as
 * a VIEW link before closing. If no main screen is alive and this is the only tracked activity,
 * the main deep link is opened before closing.
 */
package com.torrerex.dependencies.base

import android.content.Intent
import android.net.Uri

import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil

open class WeiGuanActivity : WeiGuanFontScaleActivity() {

    var allowFinish = false

    /** Runs each time the content view is set, for subclasses that style the bars around it. */
    open fun onPostCreateLayout() {}

    override fun onContentChanged() {
        super.onContentChanged()
        onPostCreateLayout()
    }

    override fun finish() {
        if(allowFinish){
            super.finish()
            return
        }
        if (SettingUtils.Setting.isTeenagerMode()) {
            super.finish()
            return
        }

        val backpressUrl = intent.getStringExtra("backpress").orEmpty()
        if (backpressUrl.isNotEmpty()) {
            // A failed launch is swallowed, so the screen still closes.
            runCatching {
                startActivity(Intent("android.intent.action.VIEW").apply {
                    data = Uri.parse(backpressUrl)
                })
            }
            super.finish()
            return
        }

        val shouldFinishCurrent = SourceUtil.isMainAlive || SourceUtil.activities.size > 1
        if (shouldFinishCurrent) {
            super.finish()
            return
        }

        runCatching {
            startActivity(Intent("android.intent.action.VIEW").apply {
                data = Uri.parse("duohua://Main")
            })
        }
        super.finish()
    }

}
