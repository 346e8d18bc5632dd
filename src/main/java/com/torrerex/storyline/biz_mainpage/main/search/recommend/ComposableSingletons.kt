/*
 * Holds composable lambdas as properties of objects, so each is created once and the same instance
 * is reused on every recomposition: a back icon at the top level, and list spacers and delete
 * icons in the nested Uibyhistory object.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_resource.R

/**
 * Lambdas cached for the UI in ui.kt
 */
@Stable
public object ComposableSingletons {
  /**
   * Drawn at 28 dp with a fixed black tint instead of the surrounding content color.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_back), contentDescription = "back", modifier =
        Modifier.`size`(size = 28.dp), tint = Color.Black)
  }

  /**
   * Lambdas cached for the UI in uibyhistory.kt
   */
  @Stable
  public object Uibyhistory {
    /**
     * The LazyItemScope receiver means it fits only where a lazy list item body is expected, such
     * as item(content = spacer40).
     */
    internal val spacer40: @Composable LazyItemScope.() -> Unit = {
      Spacer(Modifier.`height`(40.dp))
    }

    internal val spacer32: @Composable LazyItemScope.() -> Unit = {
      Spacer(Modifier.`height`(32.dp))
    }

    /**
     * No size or tint is set, so Icon's defaults apply, unlike backIcon.
     */
    internal val deleteHistoryIcon: @Composable () -> Unit = {
      Icon(painter = painterResource(id = R.drawable.ic_delete_search_history),
          contentDescription = "delete")
    }

    internal val deleteItemIcon: @Composable () -> Unit = {
      Icon(painter = painterResource(id = R.drawable.ic_deleteitem_search), contentDescription =
          "delete")
    }
  }
}
