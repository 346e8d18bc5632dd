/*
 * Fetches tags and caches them only on code 200; otherwise nothing is stored.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel

private suspend fun PreferenceViewModel.fetchAndCacheTags() {
    val tags = fetchTags()
    if (tags.code == 200) cacheTagsToMmkv(tags)
}
