/*
 * Callback interface that receives a RecyclerView view holder and its adapter position.
 */
package com.torrerex.storyline.biz_video.helper

import androidx.recyclerview.widget.RecyclerView

interface OnNotifyDataSetChangedListener {
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
}
