/*
 * Combines a short-play detail, a list of expert appraisals and comment data, of which only the
 * comment data may be null.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.SelriTroRespData

data class DramaDetailRespData(
    val shortVideoDetail: ShortPlayCommentDetailVO,
    val appraisalList: List<ExpertAppraisalItem>,
    val commentData: SelriTroRespData?
)
