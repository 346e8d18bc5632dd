package com.torrerex.storyline.base_data.trending.entity

/**
 * 描述：热搜
 */
class TrendingRespData
