/*
 * Holds the optional user id and the required device id for a privacy rollback.
 */
package com.torrerex.storyline.base_data.setting.entity

data class RollbackPrivacyData(val userId: Long?, val deviceId: String)
