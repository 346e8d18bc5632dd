package com.torrerex.storyline.biz_mainpage.trending

/**
 * Opened by the launch helpers on square screens, with all behaviour inherited unchanged.
 */
class PlayDetailTranslucentPadActivity : PlayDetailTranslucentActivity()
