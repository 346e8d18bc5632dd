package com.torrerex.storyline.base_data.account.entity

/*我的珍藏*/
data class CollectInfo(
    val userId: Long,
    val showCollection: Long
)
