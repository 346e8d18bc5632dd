/*
 * Supplies insets holders for an Activity or a plain Context by handing each request to the shared
 * InsetsFactory instance. It passes along one DensityCompatHelper, fixed at construction, that by
 * default comes from DensityCompatHelper.getInstance().
 */
package app.insets

import android.app.Activity
import android.content.Context
import androidx.core.view.WindowInsetsCompat
import app.insets.compat.DensityCompatHelper
import app.insets.compat.InsetsFactory

/**
 * A different helper passed in here changes the density handling for both lookups, because they
 * share this field.
 */
class WindowInsetsManager(
    private val densityHelper: DensityCompatHelper =
        DensityCompatHelper.getInstance()
) : WindowInsetsSource {

    private val insetTypes = arrayListOf(
        WindowInsetsCompat.Type.h(),
        WindowInsetsCompat.Type.g(),
        WindowInsetsCompat.Type.b(),
        WindowInsetsCompat.Type.d(),
        WindowInsetsCompat.Type.j(),
        WindowInsetsCompat.Type.f(),
        WindowInsetsCompat.Type.k(),
        WindowInsetsCompat.Type.c()
    )

    override fun getActivityInsets(activity: Activity): InsetsHolder {
        return InsetsFactory.getInstance().createActivityInsets(activity, densityHelper)
    }

    override fun getContextInsets(context: Context): InsetsHolder {
        return InsetsFactory.getInstance().createContextInsets(context, densityHelper)
    }
}
