/*
 * Gson TypeToken subclass that keeps the Map<String, Int> type despite generic erasure.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel

import com.google.gson.reflect.TypeToken

private class ScoreMapTypeToken : TypeToken<Map<String, Int>>()
