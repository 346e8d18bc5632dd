/*
 * Pushes up to four poster entries into widget storage and then asks the dialog controller to
 * request pinning a home widget. Positions 0 and 1 each use their own provider call, and positions
 * 2 and 3 are gathered into parallel arrays.
 */
package com.torrerex.storyline.biz_mainpage.pay

import android.content.Context
import com.torrerex.storyline.widget.MyWidgetProvider
import kotlinx.coroutines.CoroutineScope
import pay.WidgetPosterInfo

class UpdateShortcutWidgets(
    private val list: List<WidgetPosterInfo>,
    private val viewModel: PayViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // Slot 0 and slot 1 each feed a single widget; slots 2 and 3 are stored together
        val firstOneId = list.getOrNull(0)?.oneId
        // An entry is used only when both its oneId and vertPoster are non-null, and getOrNull
        // makes indexes past the end null.
        if (firstOneId != null) {
            val firstPoster = list[0].vertPoster
            if (firstPoster != null) {
                MyWidgetProvider.queryInBackground(firstOneId, firstPoster)
            }
        }
        val secondOneId = list.getOrNull(1)?.oneId
        if (secondOneId != null) {
            val secondPoster = list[1].vertPoster
            if (secondPoster != null) {
                MyWidgetProvider.storeValueInBackground(secondOneId, secondPoster)
            }
        }
        // Each add to keyArr is paired with one to coverArr, so the arrays stay index-aligned; a
        // three-item list yields one pair.
        val keyArr = arrayListOf<String>()
        val coverArr = arrayListOf<String>()
        val thirdOneId = list.getOrNull(2)?.oneId
        if (thirdOneId != null) {
            val thirdPoster = list[2].vertPoster
            if (thirdPoster != null) {
                keyArr.add(thirdOneId)
                coverArr.add(thirdPoster)
            }
        }
        val fourthOneId = list.getOrNull(3)?.oneId
        if (fourthOneId != null) {
            val fourthPoster = list[3].vertPoster
            if (fourthPoster != null) {
                keyArr.add(fourthOneId)
                coverArr.add(fourthPoster)
            }
        }
        // This is called even with empty arrays, and the pin request follows no matter how many
        // entries were stored.
        MyWidgetProvider.storeValuesInBackground(keyArr.toTypedArray(), coverArr.toTypedArray())
        viewModel.dialogController.requestPinHomeWidget(context)
    }
}
