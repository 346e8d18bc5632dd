package com.torrerex.storyline.biz_mainpage.mine.message.viewmodel

import page.MessageListPage

/** Likes of one's comments. */
class UpvoteViewModel : MessageListPage("like", "点赞", 2)
