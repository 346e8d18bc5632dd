package hotlist.rankpage.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.biz_video.cache.DnsIpCache
import okhttp3.OkHttpClient

/**
 * Java callers see this as a plain static field with no getter or setter.
 */
@JvmField
var isDebug: Boolean = false

fun setSelected(v: Boolean) {
    isDebug = v
}

fun readInt(s: MutableIntState): Int = s.intValue

fun writeFlag(s: MutableState<Boolean>, v: Boolean) {
    s.setValue(v)
}

/**
 * The cast throws when the state holds null or any value that is not a Boolean.
 */
fun readFlag(s: MutableState<*>): Boolean = s.value as Boolean

fun writeInt(s: MutableIntState, v: Int) {
    s.intValue = v
}

// HTTP client that resolves hosts through the cached DNS fallback and reports events to it
fun createHttpClient(): OkHttpClient =
    OkHttpClient.Builder()
        .eventListenerFactory(DnsIpCache.eventListenerFactory)
        .dns(DnsIpCache.fallbackDns)
        .build()
