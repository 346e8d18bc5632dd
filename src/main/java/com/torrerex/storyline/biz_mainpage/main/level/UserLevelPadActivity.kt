package com.torrerex.storyline.biz_mainpage.main.level

// 方形屏界面
class UserLevelPadActivity : UserLevelActivity()
