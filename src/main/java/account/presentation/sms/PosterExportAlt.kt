package account.presentation.sms

import android.content.Context
import androidx.compose.ui.graphics.layer.GraphicsLayer
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 以模板序号 1 导出海报。
 */
fun PosterExportAlt(
    posterAltLayer: GraphicsLayer,
    shareViewModel: PosterShareViewModel,
    context: Context,
    onResult: () -> Unit
): suspend CoroutineScope.() -> Unit = {
    exportPoster(posterAltLayer, shareViewModel, context, onResult, 1)
}
