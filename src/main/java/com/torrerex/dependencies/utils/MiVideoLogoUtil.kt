/*
 * Supplies logo values: icLogo is always -1. widgetIcon chooses between two image addresses,
 * always the first because showNewLogo returns true.
 */
package com.torrerex.dependencies.utils

object MiVideoLogoUtil {

    private fun showNewLogo(): Boolean {
        return true
    }

    val icLogo: Int
        get() = -1
    val widgetIcon: String
        get() = if (showNewLogo()) {
            "http://assets.logo-host.example/mobilevideo/10000/9/9500cd0ac8335c1b8ff4e116ad83a6bf_45x45.webp"
        } else {
            "http://assets.logo-host.example/mobilevideo/10000/9/0b4660934f554fe9250e2636680573aa_45x45.webp"
        }
}
