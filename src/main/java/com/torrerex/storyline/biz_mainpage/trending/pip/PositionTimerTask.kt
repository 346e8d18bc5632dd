/*
 * Runnable that updates the PiP service's controls from PipManager's player: the progress bar on a
 * 0–1000 scale, a loading or play/pause icon, and a tracking snapshot while the service runs.
 */
package com.torrerex.storyline.biz_mainpage.trending.pip

import res.R.drawable as DrawableRes

class PositionTimerTask(private val service: PipService) : Runnable {
    override fun run() {
        val position = PipManager.player?.currentPosition ?: 0L
        val duration = PipManager.player?.duration ?: 0L
        if (duration <= 0) {
            service.progressBar?.progress = 0
        } else {
            // For example, 15000 of 60000 ms gives 250 of 1000.
            service.progressBar?.progress = (position.toFloat() / duration.toFloat() * 1000).toInt()
        }
        if (service.isLoading) {
            service.refreshLoadingState()
        } else if (PipManager.player?.isPlaying == true) {
            service.playPauseButton?.setImageResource(DrawableRes.ic_pip_pause)
        } else {
            service.playPauseButton?.setImageResource(DrawableRes.ic_pip_play)
        }
        if (PipService.isRunning()) {
            PipManager.trackPlay()
        }
    }
}
