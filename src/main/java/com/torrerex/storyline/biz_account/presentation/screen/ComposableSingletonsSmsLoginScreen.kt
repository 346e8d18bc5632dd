/*
 * Provides two back-icon composables, each drawing the ic_back drawable at 28dp, tinted black; as
 * object fields, each lambda is created once and then shared.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_resource.R

object ComposableSingletonsSmsLoginScreenKt {
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_back),
      contentDescription = "Back",
      modifier = Modifier.size(28.dp),
      tint = Color.Black,
    )
  }

  /**
   * Uses the same drawable, size, tint and description as backIcon, but is a separate lambda
   * instance.
   */
  internal val backIconAlt: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_back),
      contentDescription = "Back",
      modifier = Modifier.size(28.dp),
      tint = Color.Black,
    )
  }
}
