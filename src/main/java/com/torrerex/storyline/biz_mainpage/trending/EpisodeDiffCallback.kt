/*
 * Compares a snapshot of episodes with the activity's live episode list for DiffUtil, matching
 * rows by episodeOneId and then by full equality.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.recyclerview.widget.DiffUtil
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

class EpisodeDiffCallback(
    private val oldList: List<ShortVideoEpisodeVOEntity>,
    private val activity: PlayDetailActivity
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    /**
     * Read live, so the list must not change while the diff runs.
     */
    override fun getNewListSize(): Int = activity.episodeList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].episodeOneId == activity.episodeList[newItemPosition].episodeOneId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Relies on the entity's equals.
        return oldList[oldItemPosition] == activity.episodeList[newItemPosition]
    }
}
