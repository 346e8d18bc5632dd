/*
 * Builds a wish-list request from typed names and submits it through the view model's repository.
 * A thrown error goes to onError, and the collected result is handed to a collector holding both
 * callbacks.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.search.ViewListData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

class LoadRecommendations(
    private val extra: String,
    private val baseItems: List<String>,
    private val type: Int,
    private val model: SearchRecommendViewModel,
    private val onError: (Throwable?) -> Unit,
    private val onDone: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
            // A non-empty extra is appended after the base items, e.g. base items [A, B] with
            // extra C gives [A, B, C].
            val items = if (extra.isNotEmpty()) { baseItems + extra } else baseItems

            // type picks the single list that receives the items: 1 for drama names, 2 for actor
            // names, 3 for fallback inputs, and any other value sends all three empty. userId is
            // an empty string when no user info is available.
            val data = ViewListData(
                oaid = IdUtils.oaidOrDeviceIdIfEmpty,
                userId = AccountManager.getUserInfo()?.userId?.toString() ?: "",
                popupType = type,
                dramaNames = if (type == 1) items else emptyList(),
                actorNames = if (type == 2) items else emptyList(),
                fallbackInputs = if (type == 3) items else emptyList()
            )

        model.repository.submitWishList(data)
            .catch(ErrorCallbackHandler(onError))
            .collect(BooleanCallbackCollector(onDone, onError))
    }
}
