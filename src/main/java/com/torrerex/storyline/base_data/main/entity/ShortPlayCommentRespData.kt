/*
 * Pairs one comment detail with a non-null list of expert appraisals.
 */
package com.torrerex.storyline.base_data.main.entity

data class ShortPlayCommentRespData(
    val shortVideoDetail: ShortPlayCommentDetailVO,
    val expertAppraisalList: List<ExpertAppraisalItem>
)
