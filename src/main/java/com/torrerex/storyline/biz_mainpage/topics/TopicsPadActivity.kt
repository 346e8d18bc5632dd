package com.torrerex.storyline.biz_mainpage.topics

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 大屏专用专题页 Activity。
 * 继承 TopicsActivity，复用所有逻辑。
 */
@StabilityInferred(parameters = 0)
class TopicsPadActivity : TopicsActivity()
