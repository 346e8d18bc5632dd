/*
 * Three mutable TagEntity lists whose contents can be changed in place.
 */
package com.torrerex.storyline.base_data.main.entity

data class PreferencesTag(
    val age: MutableList<TagEntity>,
    val audiences: MutableList<TagEntity>,
    val theme: MutableList<TagEntity>,
)
