package com.torrerex.storyline.biz_mainpage.mine.message.viewmodel

import com.torrerex.storyline.biz_mainpage.mine.message.MessageActivity
import page.MessageListPage

/** Replies to one's comments. */
class ReplyViewModel : MessageListPage(MessageActivity.TAB_KEY_REPLY, "回复", 1)
