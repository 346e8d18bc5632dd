/*
 * JVerification auth-page button callback: it starts WeChat authorization, then dismisses that
 * page, swallowing any failure from the dismiss.
 */
package com.torrerex.storyline.biz_account.util

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback

class WechatLoginClick : JVerifyLoginBtClickCallback {
    override fun login() {
        AccountManager.authWechat()
        runCatching {
            JVerificationInterface.dismissLoginAuthActivity()
        }
    }
}
