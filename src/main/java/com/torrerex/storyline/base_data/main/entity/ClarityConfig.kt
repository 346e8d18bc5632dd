/*
 * Holds two nullable strings, wifi and mNetworks, with no defaults, so both must be passed when
 * constructing.
 */
package com.torrerex.storyline.base_data.main.entity

data class ClarityConfig(
    val wifi: String?,
    val mNetworks: String?
)
