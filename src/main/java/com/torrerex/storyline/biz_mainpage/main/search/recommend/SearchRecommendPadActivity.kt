/*
 * Tablet screen that launch picks on square screens, with behavior unchanged.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

class SearchRecommendPadActivity : SearchRecommendActivity()
