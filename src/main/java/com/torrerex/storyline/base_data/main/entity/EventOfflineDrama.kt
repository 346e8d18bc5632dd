/*
 * Carries a oneId string and a Source that is either HOME or RECOMMEND.
 */
package com.torrerex.storyline.base_data.main.entity

class EventOfflineDrama (val oneId: String, val source: Source) {

    public enum class Source {
        HOME,
        RECOMMEND
    }
}
