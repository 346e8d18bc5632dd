/*
 * Square-screen variant opened by PreferenceActivity.start, with inherited behavior unchanged.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference

class PreferencePadActivity : PreferenceActivity()
