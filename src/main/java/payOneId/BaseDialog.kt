package payOneId

import android.content.Context
import androidx.activity.ComponentDialog

/**
 * The app's plain dialog: callers set its window and content view themselves. A ComponentDialog, so the
 * Compose content that the comment panels set on it finds its lifecycle.
 */
open class BaseDialog(context: Context, themeResId: Int = 0) : ComponentDialog(context, themeResId)
