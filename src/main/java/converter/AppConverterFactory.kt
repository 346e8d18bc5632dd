package converter

import json.JsonCodec
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit's converters for the app: request and response bodies as JSON through [JsonCodec].
 */
object AppConverterFactory {

    /**
     * Retrofit bodies go through the codec's own Gson, with whatever adapters it carries.
     */
    fun create(codec: JsonCodec = JsonCodec()): Converter.Factory = GsonConverterFactory.create(codec.gson)
}
