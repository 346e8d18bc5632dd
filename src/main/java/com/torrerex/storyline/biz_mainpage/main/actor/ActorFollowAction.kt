/*
 * Handles a follow tap on an actor page: a logged-in user follows through the view model, and
 * anyone else is sent to login with the follow source.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.content.Context
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import login.LoginSource

/**
 * 演员关注点击处理：已登录则关注，未登录则发起登录。
 */
internal class ActorFollowAction(
    private val context: Context,
    private val model: ActorDetailViewModel
) {
    suspend fun run() {
        if (AccountManager.isLogin()) {
            model.followActor()
            // Returning here keeps a logged-in user from also being sent to login.
            return
        }
        AccountManager.login(context, loginSource = LoginSource.FOLLOW)
    }
}
