/*
 * Holds a string id and an optional play order that is null when the caller omits it.
 */
package com.torrerex.storyline.base_data.main.entity

class EventDeleteDownload(val oneId: String, val playOrder: Int? = null)
