package json

import com.google.gson.Gson

/**
 * JSON text to and from objects for the net layer, on one Gson instance.
 */
class JsonCodec(val gson: Gson = Gson()) {

    /**
     * Malformed text throws JsonSyntaxException; nothing here catches it.
     */
    fun <T> decode(text: String, type: Class<T>): T = gson.fromJson(text, type)
}
