/*
 * Passes a tags response unchanged to cacheTagsToMmkv; private, so callable only here.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel

import com.torrerex.storyline.base_data.net.ApiResponseShortVideoTags

private suspend fun PreferenceViewModel.cacheTagsToStore(tags: ApiResponseShortVideoTags) {
    cacheTagsToMmkv(tags)
}
