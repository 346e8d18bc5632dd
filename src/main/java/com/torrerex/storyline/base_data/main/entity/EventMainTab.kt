/*
 * Holds an integer tab and an optional string sub-tab, which callers must pass explicitly, even as
 * null.
 */
package com.torrerex.storyline.base_data.main.entity

class EventMainTab(
    val tab: Int,
    val subTab: String?,
)
