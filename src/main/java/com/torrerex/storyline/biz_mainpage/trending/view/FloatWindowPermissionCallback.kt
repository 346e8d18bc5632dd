/*
 * Handles the result of a floating-window permission request for PlaySettingLayout. Both outcomes
 * clear the model's waitPermission flag; a grant then switches picture-in-picture mode, and a
 * denial shows a toast at the top.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.blankj.utilcode.util.PermissionUtils
import com.torrerex.dependencies.utils.CustomToastUtil

/** PermissionUtils 悬浮窗权限结果回调 */
class FloatWindowPermissionCallback(
    private val layout: PlaySettingLayout
) : PermissionUtils.SimpleCallback {

    override fun onGranted() {
        // With no videoDetailModel this assignment is skipped, but togglePipMode below still runs.
        layout.videoDetailModel?.waitPermission = false
        layout.togglePipMode()
    }

    override fun onDenied() {
        layout.videoDetailModel?.waitPermission = false
        CustomToastUtil.showTop(layout.context, "开启小窗需要同意悬浮窗权限")
    }
}
