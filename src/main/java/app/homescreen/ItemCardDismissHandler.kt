/*
 * Forwards a composable content block to the main view model, which takes it as its main bottom
 * box.
 */
package app.homescreen

import androidx.compose.runtime.Composable
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

internal class ItemCardDismissHandler(
    private val model: MainViewModel
) : (@Composable () -> Unit) -> Unit {
    override fun invoke(bottomBox: @Composable () -> Unit) {
        model.setMainBottomBox(bottomBox)
    }
}
