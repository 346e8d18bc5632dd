/*
 * Keeps a single composable lambda in an object, so every caller reuses the same loading
 * placeholder instead of creating a new lambda.
 */
package app.collect

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object MineScreenSingletons {
    // 加载中占位：铺满的容器中居中显示圆形进度条
    val lambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The indicator is fixed at 50 dp whatever the size of the box.
            CircularProgressIndicator(
                modifier = Modifier.size(50.dp).align(Alignment.Center)
            )
        }
    }
}
