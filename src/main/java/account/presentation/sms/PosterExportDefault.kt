package account.presentation.sms

import android.content.Context
import androidx.compose.ui.graphics.layer.GraphicsLayer
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 以模板序号 0 导出海报。
 */
fun PosterExportDefault(
    posterDefaultLayer: GraphicsLayer,
    shareViewModel: PosterShareViewModel,
    context: Context,
    onResult: () -> Unit
): suspend CoroutineScope.() -> Unit = {
    exportPoster(posterDefaultLayer, shareViewModel, context, onResult, 0)
}
