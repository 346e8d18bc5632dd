/*
 * Logs a failed series works request and, unlike the recommendation handler, changes no view model
 * state.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class SeriesWorksErrorHandler(private val model: DramaDetailActViewModel) {

    suspend fun handle(collector: FlowCollector<*>, error: Throwable) {
        Log.e(model.TAG, "requestSeriesWorks: ", error)
    }
}
