package panel

import drama.detail.DramaDetailBottomSheetManager

/** The play card's names for the episode sheet's tabs. */
object EpisodePanel {

    object Tab {
        fun episodeListTab(): DramaDetailBottomSheetManager.State = DramaDetailBottomSheetManager.State.episodeList

        fun introTab(): DramaDetailBottomSheetManager.State = DramaDetailBottomSheetManager.State.intro
    }
}
