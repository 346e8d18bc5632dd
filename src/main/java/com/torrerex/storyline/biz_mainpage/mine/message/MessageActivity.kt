/*
 * Shows the message center as a Compose screen with four tabs: reply, upvote, follow and
 * notification. Each tab has its own activity-scoped view model. All four are passed as one
 * ordered list to a MessageViewModel and to MessageScreen, which opens on the tab key read from
 * the launch intent. System bar styling follows the dark-mode remote setting, both at creation and
 * on every theme change. The companion start method picks the phone or pad activity class and puts
 * the tab key into the intent.
 */
package com.torrerex.storyline.biz_mainpage.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.FollowViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.MessageViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.NotificationViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.ReplyViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.UpvoteViewModel
import app.config.RemoteConfigManager
import app.device.AppHelper
import page.MessageListPage
import app.res.Color2
import app.upvote.compose.MessageScreen

/**
 * 消息列表页 Activity。
 *
 * <p>使用 Jetpack Compose 渲染消息列表，通过 {@link #replyModel}、{@link #upvoteModel}、
 * {@link #notificationModel}、{@link #followModel} 四个 ViewModel 分别管理回复、点赞、
 * 通知和关注 4 个 Tab 的数据。
 *
 * <p>{@code AppHelper.isSquareScreen()} 为 true 时由伴生方法 {@link #start} 路由到
 * {@link MessagePadActivity}。
 */
open class MessageActivity : WeiGuanActivity() {
    /**
     * Reads the dark-mode flag fresh on each call, so it can be re-run after a theme switch. When
     * dark, bar icons go light and the nav bar becomes opaque black (-0x1000000 is ARGB
     * 0xFF000000). Otherwise icons go dark and the nav bar becomes opaque white (-0x1 is
     * 0xFFFFFFFF).
     */
    private fun setupSystemBars() {
        val darkTheme = RemoteConfigManager.isHomeDarkMode
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)
        BarUtils.setStatusBarLightMode(this, !darkTheme)
        BarUtils.setNavBarLightMode(this, !darkTheme)
        BarUtils.setNavBarColor(this, if (darkTheme) -0x1000000 else -0x1)
    }

    // 主题切换后重新设置系统栏
    public override fun onThemeChanged() {
        super.onThemeChanged()
        setupSystemBars()
    }

    /**
     * The viewModels() delegates create each model lazily on first access. The models are scoped
     * to this activity and kept across configuration changes.
     */
    val replyModel: ReplyViewModel by viewModels()

    val upvoteModel: UpvoteViewModel by viewModels()

    val notificationModel: NotificationViewModel by viewModels()

    val followModel: FollowViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupSystemBars()

        // 接收入参
        val tab = intent.getStringExtra(KEY_TAB) ?: TAB_KEY_REPLY
        // This one list instance sets the tab order for both the data model and the screen. Note
        // that notification comes last, after follow.
        val pages = listOf<MessageListPage>(replyModel, upvoteModel, followModel, notificationModel)
        // 初始化 MessageViewModel
        val dataModel = MessageViewModel(pages).apply {
            init()
        }

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if (RemoteConfigManager.isHomeDarkMode) {
                    Color.Black
                } else {
                    colorResource(Color2.color_0xFFF7F7F7)
                },
            ) {
                MessageScreen(
                    viewModel = dataModel,
                    pages = pages,
                    startKey = tab,
                    onBack = { handleBack() },
                )
            }
        }
    }

    private fun handleBack() {
        this.onBackPressedDispatcher.onBackPressed()
    }

    companion object {

        /** 默认选中的 tab key。 */
        const val TAB_KEY_REPLY: String = "reply"
        private const val KEY_TAB = "tab"

        /**
         * 启动消息列表页。{@code AppHelper.isSquareScreen()} 为 true 时路由到 {@link MessagePadActivity}。
         *
         * @param context 来源 Context（通常是 Activity）
         * @param tab     默认选中的 Tab key（如 [TAB_KEY_REPLY]），
         *                传 null 时使用默认 tab
         */
        fun start(context: Context, tab: String? = null) {
            // On square screens the pad subclass is launched instead, and it inherits this whole
            // onCreate unchanged.
            context.startActivity(Intent(context, if (AppHelper.isSquareScreen()) MessagePadActivity::class.java else MessageActivity::class.java).apply {
                putExtra(KEY_TAB, tab)
            })
        }
    }
}
