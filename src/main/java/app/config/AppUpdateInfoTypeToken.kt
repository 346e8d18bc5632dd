/*
 * Gson type token that captures the AppUpdateInfo type for deserializing JSON into it.
 */
package app.config

import com.torrerex.storyline.base_data.main.entity.AppUpdateInfo
import com.google.gson.reflect.TypeToken

internal class AppUpdateInfoTypeToken : TypeToken<AppUpdateInfo>()
