package com.torrerex.storyline.base_data.main.entity

/**
 * A banner of the user page from the remote config. The image and the activity id are read
 * under two names each: bannerUrl is the image, activityId the id taken from the link.
 */
data class UserPageBannerConfig(
    val bannerId: String? = null,
    val bannerName: String? = null,
    val imageUrl: String = "",
    val linkAddress: String = "",
    val activityType: String? = null,
    val activeId: String = "",
    val easterEggImageUrl: String = ""
) {
    /**
     * These are getters with no backing field, so Gson neither reads nor writes them. They always
     * mirror imageUrl and activeId.
     */
    val bannerUrl: String get() = imageUrl
    val activityId: String get() = activeId
}
