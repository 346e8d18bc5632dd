package config

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The key-value switches of the remote configuration and the current experiment id, kept in the
 * app's preferences so they hold across starts. Values are read leniently: a switch may be stored
 * as a boolean, a number or a string. Until init runs, or for a key that is absent, the caller's
 * default is returned.
 */
object RemoteConfig {
    private const val PREFS = "remote_config"
    private const val KEY_CONFIG = "config"
    private const val KEY_EXP_ID = "exp_id"

    private val gson = Gson()
    /**
     * Null until init. Before that, setConfig, reset and setExpId change memory only, and a later
     * init replaces them with what was stored.
     */
    private var prefs: SharedPreferences? = null

    /**
     * The map is only ever replaced as a whole, never changed in place, so a reader sees either
     * the old map or the new one.
     */
    @Volatile
    private var config: Map<String, Any?> = emptyMap()

    @Volatile
    private var expId: String? = null

    @JvmStatic
    val instance: RemoteConfig get() = this

    /** Loads the stored configuration and experiment id. */
    @JvmStatic
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        config = parse(p.getString(KEY_CONFIG, null))
        expId = p.getString(KEY_EXP_ID, null)
    }

    /** A copy of the whole configuration. */
    @JvmStatic
    fun getConfig(): Map<String, Any?> = LinkedHashMap(config)

    @JvmStatic
    fun getConfigMap(): Map<String, Any?> = getConfig()

    /** Replaces the whole configuration and stores it. */
    @JvmStatic
    fun setConfig(map: Map<String, Any?>) {
        // The map is copied, so later changes to the caller's map do not reach the configuration.
        config = LinkedHashMap(map)
        prefs?.edit()?.putString(KEY_CONFIG, gson.toJson(config))?.apply()
    }

    /** Drops the stored configuration. */
    @JvmStatic
    fun reset() {
        config = emptyMap()
        prefs?.edit()?.remove(KEY_CONFIG)?.apply()
    }

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = when (val v = config[key]) {
        is Boolean -> v
        is Number -> v.toDouble() != 0.0
        is String -> v.trim().lowercase().let { if (it == "true" || it == "1") true else if (it == "false" || it == "0") false else default }
        else -> default
    }

    @JvmStatic
    fun getLong(key: String, default: Long): Long = when (val v = config[key]) {
        is Number -> v.toLong()
        is String -> v.trim().toDoubleOrNull()?.toLong() ?: default
        else -> default
    }

    /** The value as text; a default of null gives a nullable result. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : String?> getString(key: String, default: T): T = when (val v = config[key]) {
        null -> default
        is Double -> (if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()) as T
        else -> v.toString() as T
    }

    /** Stores the experiment id that the server answered with; null keeps the last one. */
    @JvmStatic
    fun setExpId(id: String?) {
        // An empty id is ignored the same way as null.
        if (id.isNullOrEmpty()) return
        expId = id
        prefs?.edit()?.putString(KEY_EXP_ID, id)?.apply()
    }

    @JvmStatic
    fun saveExpId(id: String) = setExpId(id)

    @JvmStatic
    fun recordExpId(id: String) = setExpId(id)

    /** The last experiment id, or "" when none came yet. */
    fun expId(): String = expId.orEmpty()

    fun experimentId(): String = expId()

    private fun parse(json: String?): Map<String, Any?> {
        if (json.isNullOrEmpty()) return emptyMap()
        return try {
            gson.fromJson<Map<String, Any?>>(json, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
        } catch (e: RuntimeException) {
            emptyMap()
        }
    }
}
