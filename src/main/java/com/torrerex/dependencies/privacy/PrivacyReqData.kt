/*
 * One consent record: device, agreement type and version, status, app version, optional user, IP
 * and user agent.
 */
package com.torrerex.dependencies.privacy

data class PrivacyReqData(
    val userId: Long?,
    val deviceId: String,
    val agreementType: Int,
    val agreementVersion: String,
    val agreeStatus: Int,
    val versionCode: String,
    val ipAddress: String?,
    val userAgent: Map<String, String>?
)
