package app.downloadcache

import com.google.gson.reflect.TypeToken
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

/** The Gson type of a stored episode list. */
class EpisodeJsonTypeToken : TypeToken<List<ShortVideoEpisodeVOEntity>>()
