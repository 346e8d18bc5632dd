/*
 * Declares one callback, onActivityResume, taking no arguments and returning nothing.
 */
package com.torrerex.storyline.biz_mainpage.trending

/**
 * 给宿主传递activity生命周期的回调
 */
interface IOnActivityListener {
    fun onActivityResume()
}
