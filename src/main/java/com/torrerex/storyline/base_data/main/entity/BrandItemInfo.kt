/*
 * Describes one entry by cpId, cpName and logo, each nullable with no default, so callers must
 * handle missing values.
 */
package com.torrerex.storyline.base_data.main.entity

data class BrandItemInfo(
    val cpId: Long?,
    val cpName: String?,
    val logo: String?,
)
