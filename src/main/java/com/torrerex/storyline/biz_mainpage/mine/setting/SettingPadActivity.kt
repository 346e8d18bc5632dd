package com.torrerex.storyline.biz_mainpage.mine.setting

/**
 * 平板版本的设置 Activity
 * 逻辑与 SettingActivity 完全一致
 */
class SettingPadActivity : SettingActivity()
