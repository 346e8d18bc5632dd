package app.selritro

/**
 * 投票事件
 * @property oneId String
 * @property supportCount Int
 * @property unSupportCount Int
 * @property defaultSupportCount Int
 */
data class SelriTroVoteEvent(
    val oneId: String,
    val supportCount: Int,
    val unSupportCount: Int,
    val defaultSupportCount: Int
)
