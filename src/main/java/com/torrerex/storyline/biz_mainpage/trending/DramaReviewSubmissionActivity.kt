/*
 * Hosts the drama review Compose screen and submits a score and review text for the title named by
 * the "one_id" extra. On submit, a coroutine tied to the activity lifecycle checks login and
 * identity type, builds the request, calls the review API, and shows a top toast for each outcome.
 * A submit closes the screen only when the response code is 200. The bar styling is applied at
 * creation and applied again whenever the theme changes.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.config.RemoteConfigManager
import app.telranix.DramaReviewScreen
import app.review.SelriTroApi
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.AddSelriTroRequestDataV2
import com.torrerex.storyline.biz_account.util.AccountManager
import compose.ComposeContentHost
import kotlinx.coroutines.launch

open class DramaReviewSubmissionActivity : WeiGuanFontScaleActivity() {

    /**
     * Dark mode gets light bar icons and other modes get dark icons, so the icons stay readable on
     * the transparent status bar and on the black or white nav bar.
     */
    private fun applyStatusBarStyle() {
        val darkMode = RemoteConfigManager.instance.isHomeDarkMode
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, !darkMode)
        BarUtils.setNavBarLightMode(this, !darkMode)
        BarUtils.setNavBarColor(this, if (darkMode) Color.BLACK else Color.WHITE)
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        applyStatusBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyStatusBarStyle()
        // A missing extra becomes an empty id, and that empty id is still sent with the request.
        val oneId = intent.getStringExtra("one_id") ?: ""

        ComposeContentHost(this) {
            DramaReviewScreen(
                onClose = { finish() },
                onSubmit = { score, reviewText ->
                    lifecycleScope.launch {
                        val userInfo = AccountManager.getUserInfo()
                        val userIdStr = userInfo?.userId?.toString()

                        // A missing user, or a user id that is null or converts to an empty
                        // string, counts as not logged in, and nothing is sent.
                        if (userInfo == null || userIdStr.isNullOrEmpty()) {
                            CustomToastUtil.showTop(this@DramaReviewSubmissionActivity, "请先登录")
                            return@launch
                        }

                        // 仅身份类型 2、3 可发表剧评
                        val allowedIdentities = setOf(2, 3)
                        if (userInfo.identifyType !in allowedIdentities) {
                            CustomToastUtil.showTop(
                                this@DramaReviewSubmissionActivity,
                                "您的身份不能发表剧评"
                            )
                            return@launch
                        }

                        val request = AddSelriTroRequestDataV2(
                            userId = userIdStr,
                            oneId = oneId,
                            content = reviewText,
                            score = score
                        )

                        try {
                            val api = RetrofitClient.retrofit.create(SelriTroApi::class.java)
                            val response = api.addExpertComment(request)
                            if (response.code == 200) {
                                CustomToastUtil.showTop(this@DramaReviewSubmissionActivity, "剧评已提交审核")
                                finish()
                            } else {
                                // The server message is shown when present, with a generic failure
                                // text as the fallback, and the screen stays open for another
                                // attempt.
                                CustomToastUtil.showTop(this@DramaReviewSubmissionActivity, response.msg ?: "发布失败")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            CustomToastUtil.showTop(this@DramaReviewSubmissionActivity, "网络错误，请稍后重试")
                        }
                    }
                }
            )
        }
    }
}
