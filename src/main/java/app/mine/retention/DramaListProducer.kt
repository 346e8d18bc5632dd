/*
 * Fills a produced state with up to four drama cards. It uses the hot-list endpoint when privacy
 * consent is given, and buildDramaList otherwise or on any failure.
 */
package app.mine.retention

import androidx.compose.runtime.ProduceStateScope

import app.rank.RankApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.privacy.PrivacyUtil

/**
 * 生成挽留页面展示的剧集列表，优先使用接口数据，失败或为空时回退到默认列表。
 */
suspend fun ProduceStateScope<List<DramaCardItem>>.produceDramaList() {
    // Without consent no network call is made, and the fallback list is set at once.
    if (!PrivacyUtil.isPrivacyAgree()) {
        value = buildDramaList()
        return
    }
    // An exception from creating the API or from the request also yields the fallback list.
    value = runCatching {
        val api = RetrofitClient.retrofit.create(RankApi::class.java)
        val response = api.getHotList(5)
        // 接口返回非 200 时同样使用默认列表
        if (response.code == 200) {
            // Entries that toDramaEntry maps to null are dropped. For example, five items with two
            // unmappable give three cards, and none valid gives the fallback.
            response.data.orEmpty()
                .mapNotNull { it.toDramaEntry() }
                .take(4)
                .ifEmpty { buildDramaList() }
        } else {
            buildDramaList()
        }
    }.getOrElse { buildDramaList() }
}
