package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

internal class PreferenceItemDismissHandler(
    private val model: MainViewModel
) : Function1<Function2<Any?, Any?, Any?>, Unit> {
    override fun invoke(bottomBox: Function2<Any?, Any?, Any?>) {
        // Replaces any previously stored bottom box; only the latest is kept.
        model.mainBottomBox = bottomBox
    }
}
