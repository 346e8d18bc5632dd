/*
 * Holds four groups of preference tags (audience class, theme, age and short-play type), each as a
 * key set plus a map from tag to a 0/1 selection state that Compose observes. On creation it fills
 * the groups from comma-joined lists cached in MMKV, with scores taken from a cached JSON score
 * map, or from the tag API when cached audiences, tags or ages are missing. It then refreshes the
 * cache in the background and runs migrateIfNeeded to fix old multi-select leftovers. The
 * selection methods flip states, set the changed flag, and record each tag's first-seen score and
 * last click type. save PUTs the score of every tag in the four maps, caches non-zero scores,
 * reports click types to analytics, and clears the records only when the PUT succeeds.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.network.UserApi

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.net.ApiResponseShortVideoTags
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import search.api.ShortVideoApi

class PreferenceViewModel : ViewModel() {

    /**
     * Single MMKV store shared by the tag-list cache reads in init, the writes in cacheTagsToMmkv,
     * and the score map written by save.
     */
    private val mPreLocalDb by lazy {
        MMKV.mmkvWithID("pre_local_theme_db", MMKV.SINGLE_PROCESS_MODE)
    }

    /**
     * 年龄段标签及其选中状态
     */
    val ageKeyState = mutableStateSetOf<String>()
    /**
     * Each key added to a KeyState set is also put into the matching State map with a
     * MutableIntState of 0 or 1. Selection changes write intValue in place instead of replacing
     * the map entry.
     */
    val ageState = mutableStateMapOf<String, MutableIntState>()

    /**
     * 分类标签及其选中状态
     */
    val classKeyState = mutableStateSetOf<String>()
    val classState = mutableStateMapOf<String, MutableIntState>()

    /**
     * 观影偏好标签及其选中状态
     */
    val shortPlayTypeKeyState = mutableStateSetOf<String>()
    val shortPlayTypeState = mutableStateMapOf<String, MutableIntState>()


    /**
     * 主题标签及其选中状态
     */
    val themeKeyState = mutableStateSetOf<String>()
    val themeState = mutableStateMapOf<String, MutableIntState>()
    /**
     * Tag to its latest click type ("increase" or "default"); later clicks overwrite it. save
     * reads it only to decide which analytics events to send.
     */
    private val clickTypes = LinkedHashMap<String, String>()
    private val _changed = mutableStateOf(false)

    /**
     * Tag to the score it had before its first recorded change since the last successful save;
     * later changes never overwrite it, so hasChanges can compare against the starting value.
     */
    private var originalValues = LinkedHashMap<String, Int>()

    internal val perTypeApi = RetrofitClient.retrofit.create(UserApi::class.java)

    private val tagApi = RetrofitClient.retrofit.create(ShortVideoApi::class.java)
    private val gson = Gson()

    /** 初始化标签：优先读取 MMKV 缓存，缓存缺失时请求接口 */
    init {
        viewModelScope.launch {
            // 从 MMKV 读取缓存的标签
            val localAudiences = loadLocalSet("audiences_new")
            // A missing or empty key yields an empty set, which sends init down the network branch
            // below.
            val localTags = loadLocalSet("tags_new")
            val localAges = loadLocalSet("ages_new")
            val localShortPlayTypes = loadLocalSet("shortPlayTypes_new")
            var mPerScoreMap: Map<String, Int>? = null
            try {
                // A key that was never written makes the parse give no map, and malformed JSON is
                // swallowed, so every score then falls back to 0.
                val mapJson = mPreLocalDb.decodeString("per_score_map")
                mPerScoreMap = gson.fromJson<Map<String, Int>>(mapJson, object : com.google.gson.reflect.TypeToken<Map<String, Int>>() {}.type)
            } catch (_: Exception) {}

            // Short-play types are not required for the cache path; if they are missing, only that
            // group is fetched below.
            if (localAudiences.isNotEmpty() && localTags.isNotEmpty() && localAges.isNotEmpty()) {
                // 使用本地缓存；分数从 per_score_map 恢复
                localAudiences.forEach {
                    // For example, a cached score of 2 becomes 1 through compatScore, and a tag
                    // absent from the map becomes 0.
                    val score = mPerScoreMap?.get(it) ?: 0
                    classState[it] = mutableIntStateOf(compatScore(score))
                    classKeyState.add(it)
                }
                localTags.forEach {
                    val score = mPerScoreMap?.get(it) ?: 0
                    themeState[it] = mutableIntStateOf(compatScore(score))
                    themeKeyState.add(it)
                }
                localAges.forEach {
                    val score = mPerScoreMap?.get(it) ?: 0
                    ageState[it] = mutableIntStateOf(compatScore(score))
                    ageKeyState.add(it)
                }
                localShortPlayTypes.forEach {
                    val score = mPerScoreMap?.get(it) ?: 0
                    shortPlayTypeState[it] = mutableIntStateOf(compatScore(score))
                    shortPlayTypeKeyState.add(it)
                }

                // With all four groups cached, the UI keeps the cached values. The refreshed lists
                // only update MMKV for the next start, and only when the three required lists came
                // back non-empty.
                if (localShortPlayTypes.isNotEmpty()) {
                    // 后台刷新标签缓存
                    launch(Dispatchers.IO) {
                        val refreshed = fetchTags()
                        if (!refreshed.audiences.isNullOrEmpty() && !refreshed.tags.isNullOrEmpty() && !refreshed.ages.isNullOrEmpty()) {
                            cacheTagsToMmkv(refreshed)
                        }
                    }
                } else {
                    // 本地无观影偏好缓存：从接口拉取标签，补充到 UI 并缓存到 MMKV
                    val tagResp = fetchTags()
                    // Only the short-play group is filled from the response; the other three
                    // groups stay as loaded from the cache.
                    tagResp.shortPlayTypes?.forEach {
                        shortPlayTypeState[it] = mutableIntStateOf(SCORE_DEFAULT)
                        shortPlayTypeKeyState.add(it)
                    }
                    launch(Dispatchers.IO) {
                        // A failed fetch returns empty lists, so this check keeps such a result
                        // from overwriting the cache.
                        if (!tagResp.audiences.isNullOrEmpty() && !tagResp.tags.isNullOrEmpty() && !tagResp.ages.isNullOrEmpty()) {
                            cacheTagsToMmkv(tagResp)
                        }
                    }
                }
            } else {
                // 本地无缓存：请求接口获取完整标签并填充 UI
                val tagResp = fetchTags()
                // These tags come straight from the API, so every one starts unselected at
                // SCORE_DEFAULT.
                tagResp.audiences?.forEach {
                    classState[it] = mutableIntStateOf(SCORE_DEFAULT)
                    classKeyState.add(it)
                }
                tagResp.tags?.forEach {
                    themeState[it] = mutableIntStateOf(SCORE_DEFAULT)
                    themeKeyState.add(it)
                }
                tagResp.ages?.forEach {
                    ageState[it] = mutableIntStateOf(SCORE_DEFAULT)
                    ageKeyState.add(it)
                }
                tagResp.shortPlayTypes?.forEach {
                    shortPlayTypeState[it] = mutableIntStateOf(SCORE_DEFAULT)
                    shortPlayTypeKeyState.add(it)
                }
                // 缓存到 MMKV
                launch(Dispatchers.IO) {
                    cacheTagsToMmkv(tagResp)
                }
            }

            // 修正旧版的选中状态
            launch {
                // Launched only after the groups are filled in this same coroutine, because the
                // migration reads their states.
                migrateIfNeeded()
            }
        }
    }

    /**
     * 旧版分数兼容：大于等于 1 的分数映射为 1（普通推荐），其余为 0（默认状态）
     */
    internal fun compatScore(score: Int): Int = when {
        // Examples: 3 → 1, 1 → 1, 0 or -1 → 0.
        score >= SCORE_NORMAL -> SCORE_NORMAL
        else -> SCORE_DEFAULT
    }


    /**
     * 判断值是否有改动
     */
    private fun isChanged(): Boolean {
        return _changed.value
    }

    /**
     * Any exception becomes a code-500 response with empty lists, so callers never see a throw and
     * test the lists for emptiness instead.
     */
    internal suspend fun fetchTags(): ApiResponseShortVideoTags {
        return try {
            tagApi.tags()
        } catch (e: Exception) {
            ApiResponseShortVideoTags(500, e.message.toString(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
        }
    }

    internal fun cacheTagsToMmkv(tagResp: ApiResponseShortVideoTags) {
        // Lists are stored comma-joined, the format loadLocalSet splits. defaultTags is written
        // here but never read back in this class.
        mPreLocalDb.encode("audiences_new", tagResp.audiences?.joinToString(","))
        mPreLocalDb.encode("tags_new", tagResp.tags?.joinToString(","))
        mPreLocalDb.encode("defaultTags_new", tagResp.defaultTags?.joinToString(","))
        mPreLocalDb.encode("ages_new", tagResp.ages?.joinToString(","))
        mPreLocalDb.encode("shortPlayTypes_new", tagResp.shortPlayTypes?.joinToString(","))
    }

    internal fun migrateIfNeeded() {
        var needSave = false
        // 1. 年龄段多选→单选迁移
        val maxAgeKeys = ageKeyState.filter { (ageState[it]?.intValue ?: SCORE_DEFAULT) == SCORE_NORMAL }
        if (maxAgeKeys.size > 1) {
            // 多选状态：保留第一个，其他降为 0
            maxAgeKeys.drop(1).forEach { key ->
                record(key, "default", SCORE_NORMAL)
                ageState[key]?.intValue = SCORE_DEFAULT
            }
            needSave = true
        }

        // 2. 男频与女频同时选中时，改为只选中"不限"
        val boyVal = classState["男频"]?.intValue ?: SCORE_DEFAULT
        // A missing key counts as 0, so this step runs only when both tags exist and are selected.
        val girlVal = classState["女频"]?.intValue ?: SCORE_DEFAULT
        if (boyVal == SCORE_NORMAL && girlVal == SCORE_NORMAL) {
            // 记录并取消所有已选分类
            classKeyState.forEach { key ->
                if ((classState[key]?.intValue ?: SCORE_DEFAULT) == SCORE_NORMAL) {
                    record(key, "default", SCORE_NORMAL)
                    classState[key]?.intValue = SCORE_DEFAULT
                }
            }
            // 设"不限"为选中 (值=1)
            if (classState.containsKey("不限")) {
                // If "不限" was already selected, the loop above reset it and recorded its original
                // 1 first. Since record keeps the first original, this call only changes its click
                // type to "increase".
                record("不限", "increase", SCORE_DEFAULT)
                classState["不限"]?.intValue = SCORE_NORMAL
            }
            needSave = true
        }

        // The migrated state is saved without any user action so the server matches what the UI
        // shows.
        if (needSave) {
            setChanged(true)
            save()
        }
    }

    /**
     * 点击记录（单点记录：原始值 + 最终操作）
     */
    private fun record(content: String, finalClickType: String, originalInt: Int) {
        // First write wins. For example, a tag clicked 0→1→0 keeps original 0 with click type
        // "default", so hasChanges sees no difference for it.
        if (content !in originalValues) originalValues[content] = originalInt
        clickTypes[content] = finalClickType
    }

    private fun setChanged(value: Boolean) {
        _changed.value = value
    }

    /**
     * 从 MMKV 缓存读取标签列表
     */
    private fun loadLocalSet(key: String): LinkedHashSet<String> {
        // Missing keys decode to "", whose split gives one empty string that the filter removes,
        // leaving an empty set.
        return mPreLocalDb.decodeString(key, "")
            ?.split(",")?.filter { it.isNotEmpty() }?.let { LinkedHashSet(it) }
            ?: LinkedHashSet()
    }

    /**
     * 切换选中状态（默认 ↔ 普通推荐）
     * key: 标签名，0→1，1→0
     */
    fun onMultiSelect(
        states: Map<String, MutableIntState>,
        key: String
    ) {
        // A key absent from states is treated as 0 and still recorded, but the state write below
        // is skipped through ?.
        val currentInt = states[key]?.intValue ?: SCORE_DEFAULT
        val newScore = if (currentInt == SCORE_NORMAL) SCORE_DEFAULT else SCORE_NORMAL
        val newClickType = if (currentInt == SCORE_NORMAL) "default" else "increase"
        record(key, newClickType, currentInt)
        states[key]?.intValue = newScore
        setChanged(true)
    }

    /**
     * 单选模式（选同组其他会取消已选）
     * keys: 当前组所有 key
     * states: 标签状态 Map
     * key: 要切换的 key
     */
    fun onSingleSelect(
        keys: Set<String>,
        states: Map<String, MutableIntState>,
        key: String
    ) {
        val currentInt = states[key]?.intValue ?: SCORE_DEFAULT
        val newScore = if (currentInt == SCORE_NORMAL) SCORE_DEFAULT else SCORE_NORMAL
        val newClickType = if (currentInt == SCORE_NORMAL) "default" else "increase"
        // Deselecting touches only this key; selecting also clears every other selected key in the
        // group so that at most one stays at 1.
        if (currentInt == SCORE_NORMAL) {
            // 取消自己
            record(key, newClickType, currentInt)
            states[key]?.intValue = newScore
        } else {
            // 选中自己，取消同组其他
            keys.forEach { otherKey ->
                val otherInt = states[otherKey]?.intValue ?: SCORE_DEFAULT
                if (otherKey == key) {
                    record(otherKey, newClickType, otherInt)
                    states[otherKey]?.intValue = SCORE_NORMAL
                } else if (otherInt == SCORE_NORMAL) {
                    record(otherKey, "default", otherInt)
                    states[otherKey]?.intValue = SCORE_DEFAULT
                }
            }
        }
        setChanged(true)
    }

    /**
     * 取消组内所有已选
     */
    fun deselectAll(
        keys: Set<String>,
        states: Map<String, MutableIntState>,
    ) {
        // Only selected keys are recorded and reset, but the changed flag is set even when none
        // were selected.
        keys.forEach { key ->
            val currentInt = states[key]?.intValue ?: SCORE_DEFAULT
            if (currentInt == SCORE_NORMAL) {
                record(key, "default", currentInt)
                states[key]?.intValue = SCORE_DEFAULT
            }
        }
        setChanged(true)
    }

    fun save() {
        viewModelScope.launch {
            // The beans are a snapshot of all four groups taken when the coroutine runs;
            // unselected tags are sent with score 0.
            val beans = mutableListOf<UserInfo.Bean>()
            beans.addAll(classState.map { UserInfo.Bean(it.key, it.value.intValue) })
            beans.addAll(ageState.map { UserInfo.Bean(it.key, it.value.intValue) })
            beans.addAll(themeState.map { UserInfo.Bean(it.key, it.value.intValue) })
            beans.addAll(shortPlayTypeState.map { UserInfo.Bean(it.key, it.value.intValue) })
            val userId = IdUtils.getUserIdByBlocked()
            val deviceId = IdUtils.getDeviceId()
            try {
                perTypeApi.updatePerType(
                    ReqPutPerType(userId, deviceId, beans)
                )
                // PUT 完成后本地缓存本次偏好
                // 仅保存 score != 0 的偏好
                try {
                    // Null scores are kept and zeros dropped, so on the next start any tag absent
                    // from the map restores to 0 in init.
                    val filtered = beans.filter { it.score == null || it.score != 0 }
                    val serializableMap = LinkedHashMap<String?, Int?>()
                    filtered.forEach { serializableMap[it.description] = it.score }
                    mPreLocalDb.encode("per_score_map", gson.toJson(serializableMap))
                } catch (_: Exception) {}
            } catch (_: Exception) {
                // On a failed PUT, the changed flag, originalValues and clickTypes stay as they
                // are, so a later save can retry with the same records.
                return@launch
            }
            // 埋点：上报有点击记录的标签
            for (bean in beans) {
                // One event per tag that has a click record, carrying only its last click type.
                val ct = clickTypes[bean.description] ?: continue
                OneTrackAnalytics.track(
                    "app_preference",
                    mapOf("content" to bean.description, "click_type" to ct)
                )
            }
            // The flag is cleared only after the PUT succeeds, and originalValues and clickTypes
            // are reset with it.
            originalValues.clear()
            clickTypes.clear()
            setChanged(false)
        }
    }

    /**
     * 是否有实际变化需要保存
     */
    fun hasChanges(): Boolean {
        // The flag alone is enough; the comparison below only matters once the flag has been
        // cleared.
        if (isChanged()) return true
        if (originalValues.isEmpty()) return false
        // Each recorded tag is looked up in the class, age, theme and short-play groups in that
        // order, using the first match. For example, original 0 and current 1 gives true.
        return originalValues.any { (key, original) ->
            val current = classState[key]?.intValue
                ?: ageState[key]?.intValue
                ?: themeState[key]?.intValue
                ?: shortPlayTypeState[key]?.intValue
            current != null && current != original
        }
    }

    /**
     * Scores are binary: 0 means unselected and 1 means selected.
     */
    companion object {
        private const val SCORE_DEFAULT = 0
        private const val SCORE_NORMAL = 1
    }
}
