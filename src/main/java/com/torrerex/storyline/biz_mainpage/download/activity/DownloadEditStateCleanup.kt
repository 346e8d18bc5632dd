/*
 * Suspend block that turns off the shared screen state's edit flag when its conditions hold and
 * does nothing otherwise.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import download.DownloadManagerBaseViewModel

import kotlinx.coroutines.CoroutineScope

import app.mine.state.DownloadActionTarget

class DownloadEditStateCleanup(
    private val screenActionState: Any
) : suspend (CoroutineScope) -> Unit {

    /**
     * screenActionState must be both a DownloadManagerBaseViewModel and a DownloadActionTarget, or
     * a cast throws; the list is read once per run, not observed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // 当下载列表为空时，自动退出编辑模式
        if ((screenActionState as DownloadManagerBaseViewModel).stateList.isEmpty() &&
            (screenActionState as DownloadActionTarget).isEditingState
        ) {
            (screenActionState as DownloadActionTarget).isEditingState = false
        }
    }
}
