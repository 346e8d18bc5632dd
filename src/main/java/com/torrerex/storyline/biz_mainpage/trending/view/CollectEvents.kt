package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.base_data.main.entity.EventCollect
import org.greenrobot.eventbus.EventBus

/** Tells the collect and following lists that the collects changed (an empty EventCollect is the plain change signal). */
object CollectEvents {

    /**
     * Every subscriber on the default bus receives it; the list carries no items.
     */
    fun refresh() {
        EventBus.getDefault().post(EventCollect(emptyList()))
    }
}
