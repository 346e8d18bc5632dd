package ui

import app.config.RemoteConfigManager

/** The home page's themed style: on with the server's theme switch, with a dark header while the home header shows. */
object HomeStyle {
    fun isStyleEnabled(): Boolean = RemoteConfigManager.isThemeEnabled

    /**
     * The dark header needs both the theme switch and home header items. Null items mean no home
     * header.
     */
    fun isDarkHeader(): Boolean = isStyleEnabled() && RemoteConfigManager.homeHeaderItems != null
}
