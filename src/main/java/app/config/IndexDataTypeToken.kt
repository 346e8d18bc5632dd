/*
 * Gson type token that captures the IndexData type for deserializing JSON into it.
 */
package app.config

import com.torrerex.storyline.base_data.main.entity.IndexData
import com.google.gson.reflect.TypeToken

internal class IndexDataTypeToken : TypeToken<IndexData>()
