package config

import app.config.RemoteConfigManager

/**
 * The home banner's layout settings. Its height ratio is the server's banner aspect ratio
 * (height over width); the other settings no server field carries, so they read the remote
 * key-value switches and are off (0) by default.
 */
object UiConfig {
    /**
     * Read on every call, so the ratio follows the current value of RemoteConfigManager.homeRatio.
     */
    fun bannerAspectRatio(): Float = RemoteConfigManager.homeRatio

    fun isBannerGradientEnabled(): Boolean = RemoteConfig.getBoolean("banner_gradient", false)

    fun isBannerAutoPlayEnabled(): Boolean = RemoteConfig.getBoolean("banner_auto_play", false)

    /**
     * The remote value is a Long; toInt keeps only its low 32 bits, so only values that fit an Int
     * read as set.
     */
    fun bannerBottomInset(): Int = RemoteConfig.getLong("banner_bottom_inset", 0L).toInt()

    fun gradientBottomOffset(): Int = RemoteConfig.getLong("banner_gradient_bottom_offset", 0L).toInt()
}
