/*
 * Drains pending history entries and uploads them in one addHistoryList call. Under a lock on the
 * shared in-memory list, it copies and clears that list, or, when the list is empty, restores the
 * list saved in MMKV; the saved copy is removed in both cases. Each entry is sent as its id, play
 * order and progress, along with the user and device ids.
 */
package app.collect

import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.HistoryListEntity
import com.torrerex.storyline.base_data.main.entity.HistoryListReqData
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import kotlinx.coroutines.CoroutineScope

internal class HistoryUploadLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val req = synchronized(CollectAndHistoryManager.historyList) {
            if (CollectAndHistoryManager.historyList.isEmpty()) {
                // 从 MMKV 恢复
                val list = try {
                    val json = CollectAndHistoryManager.mmkv.decodeString("history_reqData_list", "[]")
                    GsonUtils.fromJson<List<HistoryReqData>>(json, object : com.google.gson.reflect.TypeToken<List<HistoryReqData>>() {}.type)
                } catch (_: Throwable) { emptyList() }
                CollectAndHistoryManager.mmkv.remove("history_reqData_list")
                list
            } else {
                val copy = ArrayList(CollectAndHistoryManager.historyList)
                CollectAndHistoryManager.historyList.clear()
                CollectAndHistoryManager.mmkv.remove("history_reqData_list")
                copy
            }
        }
        if (req!!.isEmpty()) return
        // A failing upload is caught and not rethrown; the drained entries stay removed.
        runCatching {
            CollectAndHistoryManager.api.addHistoryList(
                HistoryListReqData(
                    IdUtils.getUserIdByBlocked(),
                    IdUtils.getDeviceId(),
                    req.map { HistoryListEntity(it.oneId, it.playOrder, it.progress) }
                )
            )
        }
    }
}
