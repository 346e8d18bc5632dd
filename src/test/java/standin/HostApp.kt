package standin

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Handler
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.device.AppHelper
import com.torrerex.storyline.App
import org.robolectric.TestLifecycleApplication
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.getStaticField
import java.lang.reflect.Method
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * The manifest's App as the tests' host creates it. A phone installs the manifest's content providers
 * (androidx.startup's, which starts WorkManager; the file provider) before Application.onCreate;
 * Robolectric does not, so this does that first (robolectric.properties names it).
 */
class HostApp : App(), TestLifecycleApplication {
    override fun onCreate() {
        // Each provider is built with its no-arg constructor; attachInfo runs its onCreate, as the
        // system does.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        // Runs after the providers, as on a phone.
        super.onCreate()
    }

    /**
     * Compose's main-thread dispatcher is one per JVM. A test that ends while it has a dispatch posted (to the looper or
     * to the next frame) leaves it marked as scheduled, and Robolectric's reset of the main looper drops the post: it
     * would run nothing again (effects, recompositions, snapshot notifications) in the tests after. This posts the
     * dropped dispatch again.
     */
    override fun beforeTest(method: Method) {
        // AppHelper's click guards keep main-clock times, and Robolectric sets that clock back for each test (a retry's
        // sign-in would wait out a guard that never ends)
        listOf("lastRun", "delayedUntil").forEach { getStaticField<MutableMap<*, *>>(AppHelper::class.java, it).clear() }
        val main = getStaticField<Lazy<CoroutineContext>>(AndroidUiDispatcher::class.java, "Main\$delegate")
        // Main is lazy: if no test has used it yet, nothing is pending, and reading it would
        // create the dispatcher.
        val dispatcher = main.takeIf { it.isInitialized() }?.value?.get(ContinuationInterceptor) ?: return
        // The callback is posted again where it was pending: to the looper's handler, or for the
        // next frame.
        if (getField(dispatcher, "scheduledTrampolineDispatch")) getField<Handler>(dispatcher, "handler").post(getField(dispatcher, "dispatchCallback"))
        if (getField(dispatcher, "scheduledFrameDispatch")) getField<Choreographer>(dispatcher, "choreographer").postFrameCallback(getField(dispatcher, "dispatchCallback"))
    }

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {}
}
