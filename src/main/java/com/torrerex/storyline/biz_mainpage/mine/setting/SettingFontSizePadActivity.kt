/*
 * Pad variant of the font-size screen, chosen by launch on square screens.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

class SettingFontSizePadActivity : SettingFontSizeActivity()
