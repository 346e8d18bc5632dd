/*
 * Carries the MD5 strings of images attached to a feedback upload.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqFeedbackUpload(
    val imagesMd5: List<String>,
)
