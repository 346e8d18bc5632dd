/*
 * Cleanup result for a disposable effect. On disposal it detaches the lifecycle observer from its
 * owner first and then releases the player, so the observer receives no events after the release.
 */
package hotlist.rankpage.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torrerex.storyline.biz_video.Player

/**
 * 生命周期和资源释放器
 */
class LifecycleObserverDisposer(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: Player
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        player.release()
    }
}
