package com.torrerex.storyline.biz_mainpage.main.main.ui

import android.content.Context
import android.os.Bundle
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

// Opens the play detail page for a hot item, passing its playlet id (0 when missing) and one id.
internal fun openPlayDetail(context: Context, item: HomeListItem.Item) {
    PlayDetailActivity.startActivity(context, Bundle().apply {
        // Bundle.putLong takes a non-null long, so a null id has to be replaced before storing it.
        putLong("media_playlet_id", item.item.id ?: 0L)
        putString("media_one_id", item.item.oneId)
    })
}
