/*
 * Declares how an adapter receives a Player and item view for a list position, and how it accepts
 * an OnNotifyDataSetChangedListener.
 */
package com.torrerex.storyline.biz_video.helper

import android.view.View
import com.torrerex.storyline.biz_video.Player

interface IPlayerAdapter {
    fun setPlayer(position: Int, player: Player?, itemView: View?)
    fun setOnNotifyDataSetChangedListener(onNotifyDataSetChangedListener: OnNotifyDataSetChangedListener)
}
