/*
 * Gson type token for deserializing a JSON object into a Map<String, Any?>.
 */
package app.config

import com.google.gson.reflect.TypeToken

internal class MapTypeToken : TypeToken<Map<String, Any?>>()
