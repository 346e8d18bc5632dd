/*
 * Suspend task that shakes the given Animatable sideways; each animateTo suspends until it
 * finishes, so the offsets play one after another and end back at zero.
 */
package account.presentation.sms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * 左右抖动动画
 */
class ShakeAnimationTask(
    private val animatable: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val amplitude = 12f // 偏移量
        val shakeCount = 4  // 震动次数

        // Steps 0 to 3 target -12, 12, -12, 12 at 50 ms each, linear, which is 200 ms before the
        // return to zero.
        repeat(shakeCount) { step ->
            val target = if (step % 2 == 0) -amplitude else amplitude
            animatable.animateTo(
                target,
                animationSpec = tween(durationMillis = 50, easing = LinearEasing)
            )
        }

        // 回到原位
        animatable.animateTo(0f, animationSpec = tween(durationMillis = 50))
    }
}
