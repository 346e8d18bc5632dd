/*
 * Prepared-event listener that only writes a debug log line, tagged RecyclerViewPlayerHelper, when
 * preparation completes.
 */
package com.torrerex.storyline.biz_video.helper

import android.util.Log
import com.torrerex.storyline.biz_video.player.IMediaPlayer

class PreparedLogListener : IMediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: IMediaPlayer?) {
        Log.d("RecyclerViewPlayerHelper", "onPrepared: ")
    }
}
