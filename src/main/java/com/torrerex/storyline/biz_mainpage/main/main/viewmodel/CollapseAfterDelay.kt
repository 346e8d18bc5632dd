package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import app.tab.TabState

// Completion handler: waits briefly, then resets the flag regardless of the cause
fun <T> collapseAfterDelay(tabState: TabState): suspend FlowCollector<T>.(Throwable?) -> Unit = {
    delay(500)
    tabState.expanded = false
}
