package standin

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric

/**
 * Opens [type] with [key] set to [first], hands it [key] = [next] as a new intent, then builds the page again from the
 * activity's intent, as the system does after a rotation (Robolectric's recreate keeps the first intent).
 */
fun <T : Activity> rebuiltAfterNewIntent(type: Class<T>, key: String, first: Long, next: Long): T {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val page = Robolectric.buildActivity(type, Intent(app, type).putExtra(key, first)).setup()
    page.newIntent(Intent(app, type).putExtra(key, next))
    page.pause().stop().destroy()
    return Robolectric.buildActivity(type, page.get().intent).setup().get()
}
