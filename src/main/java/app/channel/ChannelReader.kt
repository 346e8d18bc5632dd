/*
 * Reads the bundled "channel" asset as text and extracts its channel_id field. Any read or parse
 * failure is printed and turns into an empty string.
 */
package app.channel

import com.blankj.utilcode.util.Utils
import org.json.JSONObject
import java.io.IOException

object ChannelReader {

    fun getChannelId(): String {
        val jsonStr = readChannelFile()
        try {
            val json = JSONObject(jsonStr)
            // optString returns an empty string instead of throwing when channel_id is missing.
            return json.optString("channel_id")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun readChannelFile(): String {
        try {

            return Utils.getApp().assets.open("channel").bufferedReader()
                .use { it.readText() }

        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
    }
}
