/*
 * Opens the uninstall-retention screen and fills it with shared Compose content. On square
 * screens, start launches a pad subclass in place of this activity.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ui.WindowStyler

import com.torrerex.dependencies.base.WeiGuanActivity

import compose.ComposeContentHost

import app.device.AppHelper
import app.mine.retention.UninstallRetainSingletons

open class UninstallRetainActivity : WeiGuanActivity() {

    companion object {
        /**
         * Picks the target class from AppHelper.isSquareScreen(), so callers never choose the pad
         * or phone variant themselves.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    if (AppHelper.isSquareScreen()) {
                        UninstallRetainPadActivity::class.java
                    } else {
                        UninstallRetainActivity::class.java
                    },
                ),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowStyler.applyStyle(this)
        // Both activity variants show the same retainPageContent from UninstallRetainSingletons.
        ComposeContentHost.setContent(this, content = UninstallRetainSingletons.retainPageContent)
    }
}
