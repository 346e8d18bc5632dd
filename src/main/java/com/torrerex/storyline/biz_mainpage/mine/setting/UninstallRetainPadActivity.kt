/*
 * Square-screen variant launched by start; inherits everything unchanged.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

class UninstallRetainPadActivity : UninstallRetainActivity()
