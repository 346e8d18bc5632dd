/*
 * Writes a tags response through cacheTagsToMmkv without checking its code; file-private
 * extension.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel

import com.torrerex.storyline.base_data.net.ApiResponseShortVideoTags

private suspend fun PreferenceViewModel.cacheTagsToStoreOnRetry(tags: ApiResponseShortVideoTags) {
    cacheTagsToMmkv(tags)
}
