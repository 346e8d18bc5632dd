/*
 * Callback that hands a composable content lambda to the main view model as its bottom box,
 * without invoking the composable here.
 */
package app.homescreen

import androidx.compose.runtime.Composable
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

class MainBottomBoxSetter(private val model: MainViewModel) :
    (@Composable () -> Unit) -> Unit {

    fun setBottomBox(function: @Composable () -> Unit) {
        model.setMainBottomBox(function)
    }

    override fun invoke(function: @Composable (() -> Unit)) {
        setBottomBox(function)
    }
}
