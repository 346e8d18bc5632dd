package com.torrerex.storyline.biz_account.presentation.screen

import account.presentation.sms.LoginDialogScreen
import account.presentation.sms.SmsLoginScreen
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import login.LoginSource

/**
 * 手机号登录：短信验证码登录页，带标题时以登录弹窗的样式显示
 */
open class LoginByPhoneActivity : WeiGuanFontScaleActivity() {

    private val viewModel: LoginByPhoneViewModel by ViewModelLazy(
        LoginByPhoneViewModel::class,
        ViewModelStoreProvider(this),
        DefaultFactoryProvider(this),
        CreationExtrasProvider(null, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WeChat details arrive when a WeChat account still needs a phone number bound to it.
        viewModel.wechatNickname = intent.getStringExtra(EXTRA_WECHAT_NICKNAME)
        viewModel.wechatOpenId = intent.getStringExtra(EXTRA_WECHAT_OPEN_ID)
        viewModel.wechatUnionId = intent.getStringExtra(EXTRA_WECHAT_UNION_ID)
        viewModel.wechatAvatar = intent.getStringExtra(EXTRA_WECHAT_AVATAR)
        // Only startWithTitles puts EXTRA_DIALOG, so startGuided always opens the full SMS screen.
        // The dialog path puts no WeChat extras, so those fields are set to null.
        val asDialog = intent.getBooleanExtra(EXTRA_DIALOG, false)
        val title = intent.getStringExtra(EXTRA_TITLE)
        setContent {
            if (asDialog) {
                LoginDialogScreen(viewModel, title) { finish() }
            } else {
                SmsLoginScreen(viewModel) { finish() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is true only between onResume and onPause, so anything reading it sees true
        // only while the activity is resumed.
        viewModel.shouldRequestKeyboardFocus = true
    }

    override fun onPause() {
        super.onPause()
        viewModel.shouldRequestKeyboardFocus = false
    }

    companion object {
        private const val EXTRA_WECHAT_NICKNAME = "wechat_nickname"
        private const val EXTRA_WECHAT_OPEN_ID = "wechat_open_id"
        private const val EXTRA_WECHAT_UNION_ID = "wechat_union_id"
        private const val EXTRA_WECHAT_AVATAR = "wechat_avatar"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_DIALOG = "dialog"

        /**
         * Null WeChat arguments are stored as null extras, and onCreate reads them back as null.
         */
        fun startGuided(
            context: Context,
            wechatNickname: String? = null,
            wechatOpenId: String? = null,
            wechatUnionId: String? = null,
            wechatAvatar: String? = null,
            loginSource: LoginSource = LoginSource.NORMAL,
        ) {
            context.startActivity(
                Intent(context, LoginByPhoneActivity::class.java)
                    .putExtra(EXTRA_WECHAT_NICKNAME, wechatNickname)
                    .putExtra(EXTRA_WECHAT_OPEN_ID, wechatOpenId)
                    .putExtra(EXTRA_WECHAT_UNION_ID, wechatUnionId)
                    .putExtra(EXTRA_WECHAT_AVATAR, wechatAvatar)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        fun startWithTitles(context: Context, title: String?) {
            context.startActivity(
                Intent(context, LoginByPhoneActivity::class.java)
                    .putExtra(EXTRA_DIALOG, true)
                    .putExtra(EXTRA_TITLE, title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
