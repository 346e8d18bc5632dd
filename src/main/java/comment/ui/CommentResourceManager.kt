package comment.ui

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The comment panel's Lottie animations (the mood card's faces), parsed once per spec and kept. */
object CommentResourceManager {

    private val compositions = mutableMapOf<LottieCompositionSpec, LottieComposition?>()

    /**
     * A failed parse and any spec type other than RawRes or Asset give null. getOrPut treats a
     * stored null as absent, so those specs are loaded again on the next call.
     */
    suspend fun getLottieResult(spec: LottieCompositionSpec): LottieComposition? = compositions.getOrPut(spec) {
        withContext(Dispatchers.IO) {
            when (spec) {
                is LottieCompositionSpec.RawRes -> LottieCompositionFactory.fromRawResSync(Utils.getApp(), spec.resId).value
                is LottieCompositionSpec.Asset -> LottieCompositionFactory.fromAssetSync(Utils.getApp(), spec.assetName).value
                else -> null
            }
        }
    }
}
