/*
 * A Runnable that tells the given card to post its current position each time it runs.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

internal class PostPositionTask(private val card: ImmersiveVideoCard) : Runnable {
    override fun run() {
        card.postCurrentPosition()
    }
}
