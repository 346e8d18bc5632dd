/*
 * Config response carrying tab entries, expIdList ids and an untyped popUp map, any of which may
 * be null.
 */
package com.torrerex.storyline.base_data.main.entity

data class ConfigResponse(
    val tabList: List<TabInfo>?,
    val expIdList: List<Int>?,
    val popUp: Map<String, Any>?
)
