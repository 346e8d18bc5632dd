/*
 * Pairs a user id with one image's MD5 for an upload request.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqGetUpload(
    val userId: Long,
    val imgMd5: String
)
