/*
 * A JiGuang custom-view click callback whose handler ignores every click on that view.
 */
package com.torrerex.storyline.biz_account.util

import android.content.Context
import android.view.View
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

class NoOpCustomViewClick : JVerifyUIClickCallback {

    override fun onClicked(
        context: Context?,
        view: View?
    ) {
    }

}
