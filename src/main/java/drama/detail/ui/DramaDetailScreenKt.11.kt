package drama.detail.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.res.Color2
import t3.LottieAnimation

@Composable
private fun scoreBoxLottieFirst(progressState: com.airbnb.lottie.compose.LottieAnimationState, boxScope: BoxScope, compositionResult: com.airbnb.lottie.compose.LottieCompositionResult, animatedVisibilityScope: AnimatedVisibilityScope) {
    val lottieComposition = readComposition(compositionResult)
    // Keyed on progressState so the lambda is rebuilt only when the state object changes; the
    // progress is read inside the lambda, so frame updates do not recompose this function.
    val normalFraction: () -> Float = remember(progressState) {
        {
            readFraction(progressState)
        }
    }
    // Centred in the enclosing box at a fixed 36dp regardless of the box size.
    LottieAnimation(
        composition = lottieComposition,
        progress = normalFraction,
        modifier = with(boxScope) { Modifier.align(Alignment.Center) }.size(36.dp)
    )
}

@Composable
private fun scoreBoxLottieSecond(progressState: com.airbnb.lottie.compose.LottieAnimationState, boxScope: BoxScope, compositionResult: com.airbnb.lottie.compose.LottieCompositionResult, animatedVisibilityScope: AnimatedVisibilityScope) {
    val lottieComposition = readCompositionState(compositionResult)
    // Same keying as the first box: the fraction is read lazily on each frame rather than captured
    // at composition time.
    val reverseFraction: () -> Float = remember(progressState) {
        {
            getFraction(progressState)
        }
    }
    LottieAnimation(
        composition = lottieComposition,
        progress = reverseFraction,
        modifier = with(boxScope) { Modifier.align(Alignment.Center) }.size(36.dp)
    )
}

@Composable
private fun scoreBoxCountFirst(density: Density, boxScope: BoxScope, animatedContentScope: AnimatedContentScope, displayScore: Int) {
    Text(
        text = "${displayScore}",
        modifier = with(boxScope) { Modifier.align(Alignment.Center) },
        color = colorResource(Color2.color_0xCCFFFFFF),
        fontSize = density.run { 15.dp.toSp() },
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = density.run { 27.dp.toSp() }
    )
}

@Composable
private fun scoreBoxCountSecond(density: Density, boxScope: BoxScope, animatedContentScope: AnimatedContentScope, displayScore: Int) {
    Text(
        text = "${displayScore}",
        modifier = with(boxScope) { Modifier.align(Alignment.Center) },
        color = colorResource(Color2.color_0xCCFFFFFF),
        fontSize = density.run { 15.dp.toSp() },
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = density.run { 27.dp.toSp() }
    )
}

/**
 * 评分组件预览，ViewModel 的计数在首次创建时写入
 */
@Composable
@Preview(
    backgroundColor = 0xFF101010,
    showBackground = true
)
private fun ScoreBoxPreview() {
    // remember with no keys builds the ViewModel once per preview composition, so the seeded
    // counts are written only on first creation and survive recomposition.
    val model = remember {
        DramaDetailActViewModel().also {
            // Both the initial and the current state counts are seeded with matching values (120
            // support, 1 dissupport), so the preview opens with no pending change between them.
            it.setInitSupportCount(120)
            it.setInitDisSupportCount(1)
            it.setStateSupportCount(120)
            it.setStateDisSupportCount(1)
        }
    }
    ScoreBox(
        modifier = Modifier.fillMaxWidth().height(68.dp),
        model = model
    )
}
