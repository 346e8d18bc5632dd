/*
 * Declares a distinct activity type that inherits all PlayDetailActivity behaviour unchanged.
 */
package com.torrerex.storyline.biz_mainpage.trending

class PlayDetailPadActivity : PlayDetailActivity()
