package com.torrerex.storyline.biz_video.player

/**
 * 媒体播放器 - 在线(支持缓存)
 */
interface IOnlineMediaPlayer: IMediaPlayer, ISetCache
