/*
 * Holds a color as an Int plus a boolean light-mode flag, both read-only.
 */
package com.torrerex.storyline.base_data.main.entity

class EventMainNavBar(val colorInt: Int, val lightMode: Boolean)
