/*
 * Shows a preference card in a RecyclerView row with Compose. While the shared saving flag is
 * false, the card is drawn over a three-colour vertical gradient. Once the flag is true, the
 * holder removes its own row from the adapter's data list on a later frame and then resets the
 * adapter's playback.
 */
package trending.view

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.recyclerview.widget.RecyclerView
import app.telranix.ImmersivePageAdapter
import app.res.Color2
import res.R.id as IdRes
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel

class PreferenceHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each holder has its own view model, separate from the saving flag read below.
     */
    val viewModel = PreferenceCardViewModel()

    fun bind(adapter: ImmersivePageAdapter) {
        (view.findViewById<View>(IdRes.content_view) as ComposeView).setContent {
            // This is read from PreferenceCardViewModel itself rather than from viewModel, so
            // every holder shares the same flag.
            val isLoading = PreferenceCardViewModel.savingState.value
            if (!isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(brush = Brush.verticalGradient(
                            colors = listOf(
                                colorResource(id = Color2.color_0xFF270005),
                                colorResource(id = Color2.color_0xFF22001B),
                                colorResource(id = Color2.color_0xFF190024)
                            )
                        ))
                ) {
                    PreferenceScreen(viewModel)
                }
            } else {
                // 异步移除身份卡页面，避免在布局过程中修改列表
                val position = adapterPosition
                // adapterPosition is -1 when the holder is not bound, so this guard skips removal
                // in that case.
                if (position >= 0 && position < adapter.dataList.size) {
                    adapter.onItemRemoved?.invoke(position)
                    view.post {
                        // The bound is checked again because the list may have shrunk between
                        // posting and running.
                        if (position < adapter.dataList.size) {
                            adapter.dataList.removeAt(position)
                            runCatching {
                                // dataList has just shrunk, so a failure here is swallowed instead
                                // of crashing.
                                adapter.notifyItemRemoved(position)
                            }
                        }
                    }
                    // This is posted after the removal on the same view, so it runs once that
                    // queued removal has run.
                    view.post {
                        adapter.resetPlayback()
                    }
                }
            }
        }
    }
}
