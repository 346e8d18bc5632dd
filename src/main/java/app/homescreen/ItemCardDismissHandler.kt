package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

internal class ItemCardDismissHandler(
    private val model: MainViewModel
) : Function1<Function2<Any?, Any?, Any?>, Unit> {
    override fun invoke(bottomBox: Function2<Any?, Any?, Any?>) {
        // Overwrites the stored bottom box; an earlier one is dropped.
        model.mainBottomBox = bottomBox
    }
}
