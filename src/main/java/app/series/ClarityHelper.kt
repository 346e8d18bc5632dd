package app.series

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.storyline.base_data.main.entity.ClarityConfig
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.tencent.mmkv.MMKV

/**
 * Chooses which named clarity of a video to play, from a saved user choice, the network type, the
 * data saver flag and a cap in currentClarity that only ever moves down.
 */
object ClarityHelper {

    /**
     * Storage opens on first use, and init reads it, so it opens as soon as the object is first
     * touched.
     */
    private val storageLazy = lazy(::createStorage)

    /** 是否开启流量节约 */
    private var dataSaver = false

    /** 播放器实际限制的最高清晰度 */
    var currentClarity = "1080P"
    var config: ClarityConfig? = null


    private fun createStorage() = MMKV.defaultMMKV()

    private fun getStorage() = storageLazy.value

    /**
     * [playingUrl]正在播放的
     * [list]当前所有可选的清晰度
     */
    fun findClarityName(list: List<VideoClarity>?, playingUrl: String): String {
        list?.forEach {
            if (it.url == playingUrl) {
                return it.name
            }
        }
        // If the list is null or no entry has this url, the default name is returned, even if no
        // entry carries that name.
        return getDefaultClarity()
    }

    /**
     * 默认的清晰度
     */
    fun getDefaultClarity(): String {
        // A saved String choice wins over the network rules; on mobile with data saver on, 480P is
        // used and config is ignored.
        return when (val data = DataUtils.getInstance().getData("play_clarity")) {
            is String -> data

            else -> {
                if (NetworkUtils.isWifiConnected()) {
                    config?.wifi ?: "1080P"
                } else if (dataSaver) {
                    "480P"
                } else {
                    config?.mNetworks ?: "720P"
                }
            }
        }
    }

    /** The clarity part of a preload or cache key, so one video's qualities keep apart. */
    fun keySuffix(): String = getDefaultClarity()

    fun pickVideoUrl(videoUrls: List<VideoClarity>, clarity: String = getDefaultClarity()): String {
        return pickClarity(videoUrls, clarity)?.url.orEmpty()
    }

    /**
     * 按照优先级返回视频清晰度
     */
    fun pickClarity(videoUrls: List<VideoClarity>, clarity: String = getDefaultClarity()): VideoClarity? {
        if (videoUrls.isEmpty()) return null
        val clarityLevels = mapOf("480P" to 1, "720P" to 2, "1080P" to 3)
        // An unknown cap name means no cap. For example, with a 720P cap and 1080P asked for,
        // level 3 is above 2, so 720P is preferred and tried in the order 720P, 480P, 1080P, with
        // the last skipped by the level check.
        val maxLevel = clarityLevels[currentClarity] ?: Int.MAX_VALUE
        val preferredLevel = if ((clarityLevels[clarity] ?: 0) > maxLevel) currentClarity else clarity
        // An unknown preferred name gives no candidates and goes straight to the fallback below.
        val candidateOrder = when (preferredLevel) {
            "1080P" -> listOf("1080P", "720P", "480P")
            "720P" -> listOf("720P", "480P", "1080P")
            "480P" -> listOf("480P", "720P", "1080P")
            else -> emptyList()
        }
        for (candidate in candidateOrder) {
            val levelOk = (clarityLevels[candidate] ?: 0) <= maxLevel
            if (!levelOk) continue
            val matched = videoUrls.firstOrNull { it.name == candidate }
            if (matched != null) return matched
        }
        // Unknown names count as level 0 and pass. If every entry is above the cap, the first
        // entry is returned anyway, so a non-empty list never yields null.
        return videoUrls.firstOrNull { (clarityLevels[it.name] ?: 0) <= maxLevel } ?: videoUrls[0]
    }

    fun hasSavedClarity() = DataUtils.getInstance().getData("play_clarity") is String


    fun isDataSaver() = dataSaver

    /**
     * 保存默认播放清晰度
     */
    fun saveClarity(clarity: String) {
        DataUtils.getInstance().addData("play_clarity", clarity)
    }

    fun saveConfig(config: String) {
        try {
            // The raw JSON is stored only if it parses to a non-null config. The config in memory
            // is not changed here; it is read from storage only in init.
            GsonUtils.fromJson(config, ClarityConfig::class. java) ?. let {
                getStorage().putString("clarity_config", config)
            }
        } catch (_: Exception) {
        }
    }

    fun updateCurrentClarity(clarity: String) {
        // 只会把上限调低
        val clarityLevels = mapOf("480P" to 1, "720P" to 2, "1080P" to 3)
        // Unknown names rank highest, so an unknown new value never replaces the cap, and any
        // known value replaces an unknown current cap.
        if ((clarityLevels[clarity] ?: Int.MAX_VALUE) < (clarityLevels[currentClarity] ?: Int.MAX_VALUE)) {
            currentClarity = clarity
        }
    }

    fun setDataSaver(enabled: Boolean) {
        dataSaver = enabled
    }

    init {
        // A parse failure leaves config null, so getDefaultClarity falls back to its built-in
        // names.
        getStorage().getString("clarity_config", null)?.let {
            try {
                config = GsonUtils.fromJson(it, ClarityConfig::class.java)
            } catch (_: Exception) {
            }
        }
    }
}
