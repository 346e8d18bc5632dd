/*
 * Requests the user's preference scores and writes each converted score into whichever of four
 * category state maps holds its description, then runs migrateIfNeeded.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel

import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPerType

private suspend fun PreferenceViewModel.loadPreferenceScores() {
    val userId = IdUtils.getUserIdByBlocked()
    val deviceId = IdUtils.getDeviceId()
    // A failed request leaves the current scores untouched
    val resp = try {
        perTypeApi.getPerType(ReqPerType(userId, deviceId))
    } catch (e: Exception) {
        null
    }
    // Whether the request succeeds, fails or throws, migrateIfNeeded still runs afterwards.
    if (resp != null && resp.code == 200) {
        (resp.data?.preferenceTypeList ?: emptyList()).forEach { item ->
            val ui = compatScore(item.score ?: 0)
            // A description found in several maps updates each one; unknown descriptions are
            // skipped.
            if (classState.containsKey(item.description)) classState[item.description]?.intValue = ui
            if (ageState.containsKey(item.description)) ageState[item.description]?.intValue = ui
            if (themeState.containsKey(item.description)) themeState[item.description]?.intValue = ui
            if (shortPlayTypeState.containsKey(item.description)) shortPlayTypeState[item.description]?.intValue = ui
        }
    }
    migrateIfNeeded()
}
