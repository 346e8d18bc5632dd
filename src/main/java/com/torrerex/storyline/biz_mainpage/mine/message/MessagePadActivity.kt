package com.torrerex.storyline.biz_mainpage.mine.message

/**
 * 消息列表页 Pad 版本。
 *
 * <p>{@code AppHelper.isSquareScreen()} 为 true 时由 {@link MessageActivity#start} 启动，
 * 行为与 {@link MessageActivity} 相同。
 */
class MessagePadActivity : MessageActivity()
