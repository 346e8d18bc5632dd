package com.torrerex.storyline.biz_mainpage.main.feedback

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 平板端用户反馈 Activity。
 * 与 [FeedbackActivity] 共用同一套 UI 和业务逻辑。
 */
@StabilityInferred(parameters = 0)
class FeedbackPadActivity : FeedbackActivity()
