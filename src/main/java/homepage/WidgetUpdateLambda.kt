/*
 * Takes the first two entries of the first rank list and passes their ids and vertical posters to
 * the home-screen widget provider.
 */
package homepage

import com.torrerex.storyline.base_data.main.entity.HomePageV2VO
import com.torrerex.storyline.widget.MyWidgetProvider

/**
 * 更新小部件海报图片
 */
suspend fun updateWidgetPosters(vo: HomePageV2VO) {
    if (vo.rankList.isNullOrEmpty()) { return }
    // 获取第一个榜单前两个视频的 id 和海报图片
    runCatching {
        val ids = mutableListOf<String>()
        val posters = mutableListOf<String>()


        // An entry is added only when both its id and its poster are non-null. This keeps the two
        // arrays aligned, holding zero, one or two items each.
        vo.rankList?.getOrNull(0)?.list?.getOrNull(0)?.oneId?.let { id ->
            vo.rankList?.getOrNull(0)?.list?.getOrNull(0)?.vertPoster?.let { poster ->
                ids.add(id)
                posters.add(poster)
            }
        }

        vo.rankList?.getOrNull(0)?.list?.getOrNull(1)?.oneId?.let { id ->
            vo.rankList?.getOrNull(0)?.list?.getOrNull(1)?.vertPoster?.let { poster ->
                ids.add(id)
                posters.add(poster)
            }
        }


        MyWidgetProvider.storeValuesInBackground(
            ids.toTypedArray(),
            posters.toTypedArray()
        )
    }
}
