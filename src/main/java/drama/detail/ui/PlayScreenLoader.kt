/*
 * Loading the play screen only calls requestSuspend with "play".
 */
package drama.detail.ui

class PlayScreenLoader {

    suspend fun load() {
        requestSuspend("play")
    }

}
