package standin

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.torrerex.storyline.App

/**
 * The manifest's App as the tests' host creates it. A phone installs the manifest's content providers
 * (androidx.startup's, which starts WorkManager; the file provider) before Application.onCreate;
 * Robolectric does not, so this does that first (robolectric.properties names it).
 */
class HostApp : App() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        super.onCreate()
    }
}
