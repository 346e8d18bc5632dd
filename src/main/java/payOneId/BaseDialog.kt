package payOneId

import android.app.Dialog
import android.content.Context

/**
 * The app's plain dialog: callers set its window and content view themselves.
 */
open class BaseDialog(context: Context, themeResId: Int = 0) : Dialog(context, themeResId)
