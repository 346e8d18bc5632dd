/*
 * Supplies one shared back-arrow icon for the setting detail screen, whose accessibility
 * description is "返回上一级" (back to the previous level).
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$SettingDetailScreenKt` {
    val `lambda$867450487`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "返回上一级")
    }
}
