/*
 * Holds fixed composable lambdas for the content-type selection screen: three vertical spacers
 * used as lazy-list items and one black back icon. Each is built once in this object and reused,
 * so every recomposition passes the same instance. Sizes are written as halved values, such as 56
 * / 2.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.torrerex.storyline.base_resource.R

internal object `ComposableSingletons$SelectContentTypeScreenKt` {
    /**
     * Integer division gives 28 dp here; an odd value would lose its half, so 57 / 2 would also
     * give 28.
     */
    val `lambda$737631790`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height((56 / 2).dp))
    }

    /**
     * 32 / 2 gives a 16 dp gap.
     */
    val `lambda$-1368850795`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height((32 / 2).dp))
    }

    /**
     * 110 / 2 gives a 55 dp gap, the tallest of the three spacers.
     */
    val `lambda$85059698`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height((110 / 2).dp))
    }

    /**
     * This one has no LazyItemScope receiver, so it fits a plain slot parameter rather than a list
     * item; its 28 dp size matches the first spacer.
     */
    val `lambda$-320868990`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_back),
            contentDescription = "back",
            modifier = Modifier.size((56 / 2).dp),
            tint = Color.Black,
        )
    }
}
