/*
 * Holds one back-icon composable, kept as an object field so every use shares a single lambda
 * instance.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.torrerex.storyline.base_resource.R

object ComposableSingletonsEditUserInfoScreenKt {
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_back),
      contentDescription = "back",
    )
  }
}
