package app.push2

/** The vendor push channels' app ids and keys, in the order that App hands them over. */
data class VendorPushConfig(
    val huaweiAppId: String,
    val xiaomiAppId: String,
    val xiaomiAppKey: String,
    val oppoAppKey: String,
    val oppoAppSecret: String,
    val vivoAppId: String,
    val vivoAppKey: String,
    val honorAppId: String,
)
