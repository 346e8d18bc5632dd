package com.torrerex.storyline.base_data.main.entity

/** Unread message counts by message type, as drama/msg/unreadV2 answers them (with "total"). */
class UnReadMessageCount : HashMap<String, Int>()
