/*
 * Activity showing the user level screen in Compose. The companion launch picks the square-screen
 * subclass or this class and passes optional extras, which onCreate reads back. The level comes
 * from the extra when present, otherwise from account info. setContent runs only after that
 * coroutine resolves the level, so no Compose content is set before then.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.storyline.biz_account.util.AccountManager
import androidx.activity.compose.setContent
import app.device.AppHelper
import kotlinx.coroutines.launch

open class UserLevelActivity : WeiGuanFontScaleActivity() {

    companion object {

        /**
         * A null argument adds no extra, and onCreate then falls back to account info; isUnlocked
         * has no effect unless level is also given.
         */
        fun launch(context: Context, isUnlocked: Boolean? = null, level: Int? = null) {
            // 方形屏
            val targetClass = if (AppHelper.isSquareScreen()) {
                UserLevelPadActivity::class.java
            } else {
                UserLevelActivity::class.java
            }

            val intent = Intent(context, targetClass)

            isUnlocked?.let {
                intent.putExtra("params_is_unlocked", it)
            }
            level?.let {
                intent.putExtra("params_identify_level", it)
            }

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupSystemBars()

        // Runs on the lifecycle scope so the suspending refresh can be awaited, and is cancelled
        // if the activity is destroyed.
        lifecycleScope.launch {
            val hasLevelParam = intent.hasExtra("params_identify_level")

            val level = if (hasLevelParam) {
                intent.getIntExtra(
                    "params_identify_level",
                    1
                )
            } else {
                // A non-null refresh result is used first, then cached info; a missing user or
                // level gives 1.
                val refreshed = AccountManager.refreshUserInfo()
                (refreshed ?: AccountManager.getUserInfo())?.identifyLevel
                    ?: 1
            }

            //入口可能未传入该参数
            val isUnlocked = if (hasLevelParam
                &&
                intent.hasExtra("params_is_unlocked")
            ) {
                intent.getBooleanExtra("params_is_unlocked", false)
            } else {
                // Without both extras, unlocking follows the level: level 1 is locked, while 2 or
                // higher is unlocked.
                level >= 2
            }

            setContent {
                UserLevelScreen(
                    isUnlocked = isUnlocked,
                    userLevel = level,
                    onBackPress = {
                        onBackPressedDispatcher.onBackPressed()
                    }
                )
            }
        }
    }

    private fun setupSystemBars() {
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)
        // 内容为深色
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setNavBarLightMode(this, false)
    }
}
