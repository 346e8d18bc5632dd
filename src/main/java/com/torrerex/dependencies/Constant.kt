/*
 * Defines shared string names for playback settings and media fields, plus Int codes for player
 * listener events, all as compile-time constants usable in when branches and annotations.
 */
package com.torrerex.dependencies

object Constant{

    /**
     * Each PLAY_ and MEDIA_ string is its constant's name in lowercase, e.g. PLAY_SPEED is
     * "play_speed".
     */
    const val PLAY_SPEED = "play_speed"

    /**
     * The three PLAY_CLARITY_ strings below extend this value with a suffix: 1080, 720 or 480.
     */
    const val PLAY_CLARITY = "play_clarity"
    //清晰度 1080
    const val PLAY_CLARITY_1080 = "play_clarity_1080"

    //清晰度 720
    const val PLAY_CLARITY_720 = "play_clarity_720"

    //清晰度 480
    const val PLAY_CLARITY_480 = "play_clarity_480"

    const val PLAY_IS_CLEAR_MODE = "play_is_clear_mode"

    /**
     * MEDIA_ONE_ID and MEDIA_PLAYLET_ID are separate strings, so the two ids cannot be mixed up by
     * value.
     */
    const val MEDIA_ONE_ID = "media_one_id"
    const val MEDIA_PLAYLET_ID  = "media_playlet_id"
    const val MEDIA_TITLE = "media_title"
    const val MEDIA_POSTER = "media_poster"



    //播放器监听属性相关
    const val INFO_RENDER_FIRST_FRAME = 111
    /**
     * Each code is named after one player listener callback and numbered consecutively from 111 to
     * 140. Receivers tell events apart by value, so new codes must not reuse a number.
     */
    const val INFO_IS_LOADING_CHANGED = 112
    const val INFO_PLAYBACK_STATE_CHANGED = 113
    const val INFO_EVENTS = 114
    const val INFO_AVAILABLE_COMMANDS_CHANGED = 115
    const val INFO_AUDIO_SESSION_ID_CHANGED = 116
    const val INFO_CUES = 117
    const val INFO_DEVICE_INFO_CHANGED = 118
    const val INFO_DEVICE_VOLUME_CHANGED = 119
    const val INFO_IS_PLAYING_CHANGED = 120
    const val INFO_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED = 121
    const val INFO_MEDIA_ITEM_TRANSITION = 122
    const val INFO_MEDIA_METADATA_CHANGED = 123
    const val INFO_METADATA = 124
    const val INFO_PLAY_WHEN_READY_CHANGED = 125
    const val INFO_PLAYBACK_PARAMETERS_CHANGED = 126
    const val INFO_PLAYBACK_SUPPRESSION_REASON_CHANGED = 127
    const val INFO_PLAYER_ERROR_CHANGED = 128
    const val INFO_PLAYLIST_METADATA_CHANGED = 129
    const val INFO_REPEAT_MODE_CHANGED = 130
    const val INFO_SEEK_BACK_INCREMENT_CHANGED = 131
    const val INFO_SEEK_FORWARD_INCREMENT_CHANGED = 132
    const val INFO_SHUFFLE_MODE_ENABLED_CHANGED = 133
    const val INFO_SKIP_SILENCE_ENABLED_CHANGED = 134
    const val INFO_SURFACE_SIZE_CHANGED = 135
    const val INFO_TIMELINE_CHANGED = 136
    const val INFO_TRACK_SELECTION_PARAMETERS_CHANGED = 137
    const val INFO_TRACKS_CHANGED = 138
    const val INFO_VOLUME_CHANGED = 139
    /**
     * Highest code in use; a newly added code would take 141 to keep the run unbroken.
     */
    const val INFO_AUDIO_ATTRIBUTES_CHANGED = 140

}
