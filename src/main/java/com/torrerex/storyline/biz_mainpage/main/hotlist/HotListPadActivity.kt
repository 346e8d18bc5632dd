package com.torrerex.storyline.biz_mainpage.main.hotlist

/**
 * 方屏设备使用的热榜入口。
 *
 * 与 [HotListActivity] 共用同一套 Compose 内容，区别仅是注册为独立入口。
 */
class HotListPadActivity : HotListActivity()
