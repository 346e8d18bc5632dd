/*
 * Keeps the setting screen's fixed composables as shared single instances: a centered title, a
 * back arrow, and two list items that each pass a fixed label to SettingSectionHeader. The lambdas
 * without a receiver fit plain slot parameters, while the LazyItemScope ones can only be placed as
 * list items.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$UiKt` {
    /**
     * fillMaxWidth followed by wrapContentSize centers the text across the full slot width instead
     * of leaving it at the start.
     */
    val `lambda$1104472969`: @Composable () -> Unit = {
        Text(
            text = "设置",
            modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.Center),
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    val `lambda$-1411148376`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
        )
    }

    /**
     * The label means "Privacy and account".
     */
    val `lambda$-481168209`: @Composable LazyItemScope.() -> Unit = {
        SettingSectionHeader("隐私与账号")
    }

    /**
     * The label means "General".
     */
    val `lambda$-2026030362`: @Composable LazyItemScope.() -> Unit = {
        SettingSectionHeader("通用")
    }
}
