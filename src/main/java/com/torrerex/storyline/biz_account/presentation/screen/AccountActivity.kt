package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import ui.WindowStyler

/**
 * 编辑资料：头像、昵称、简介、性别，以及手机号、微信绑定和邀请码
 */
open class AccountActivity : WeiGuanFontScaleActivity() {

    private val viewModel: AccountViewModel by ViewModelLazy(
        AccountViewModel::class,
        ViewModelStoreProvider(this),
        DefaultFactoryProvider(this),
        CreationExtrasProvider(null, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowStyler.applyStyle(this)
        setContent {
            EditUserInfoScreen(viewModel) { finish() }
        }
    }

    companion object {
        fun start(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as the
            // application context, without the launch failing.
            context.startActivity(Intent(context, AccountActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * This alias delegates to start, so both names launch with the same intent and flags.
         */
        fun startActivity(context: Context) = start(context)
    }
}
