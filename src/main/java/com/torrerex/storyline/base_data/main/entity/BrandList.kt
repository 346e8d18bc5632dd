/*
 * Pairs a nullable brandCount with a nullable list of BrandItemInfo, and nothing here ties the
 * count to the list's size.
 */
package com.torrerex.storyline.base_data.main.entity

data class BrandList(
    val brandCount: Int?,
    val brands: List<BrandItemInfo>?,
)
