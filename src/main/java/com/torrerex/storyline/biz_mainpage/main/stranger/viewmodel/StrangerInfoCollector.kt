/*
 * Writes each emitted user into the Compose-backed strangerInfo, so a null emission clears it.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import com.torrerex.storyline.base_data.account.entity.UserInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 更新用户信息
 */
class StrangerInfoCollector(private val model: StrangerViewModel): FlowCollector<UserInfo?> {
    override suspend fun emit(value: UserInfo?) {
        model.strangerInfo = value
    }
}
