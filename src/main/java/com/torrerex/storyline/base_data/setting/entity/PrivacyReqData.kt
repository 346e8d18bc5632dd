/*
 * Carries one privacy agreement record: the user and device, the agreement type, version and
 * status, and client details.
 */
package com.torrerex.storyline.base_data.setting.entity

data class PrivacyReqData(
        val userId: Long?,
        val deviceId: String,
        val agreementType: Int,
        val agreementVersion: String,
        val agreeStatus: Int,
        val versionCode: String,
        val ipAddress: String?,
        val userAgent: Map<String, String>?)
