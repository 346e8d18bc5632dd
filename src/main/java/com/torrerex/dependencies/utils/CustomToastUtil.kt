package com.torrerex.dependencies.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import java.lang.ref.WeakReference

/**
 * The app's toasts. Inside an activity a toast is a small bar laid over the window's content
 * (at the top, the bottom or where the caller asks), which can carry a tappable action; without an
 * activity a system Toast is shown. One toast shows at a time: a new one replaces the last.
 * A duration of 0 is short (2 s), anything else long (3.5 s).
 */
object CustomToastUtil {
    private const val SHORT_MS = 2000L
    private const val LONG_MS = 3500L
    private const val TOP_OFFSET_DP = 60
    private const val BOTTOM_OFFSET_DP = 80
    private const val MAIN_ACTIVITY = "com.torrerex.storyline.MainActivity"
    private const val MINE_TAB_INDEX = 3

    /**
     * show reposts itself on this handler when called off the main thread, so the views are always
     * built on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The bar is held weakly so it does not keep a closed activity alive.
     */
    private var currentView: WeakReference<View>? = null
    private var currentToast: Toast? = null
    /**
     * One shared runnable lets removeCallbacks drop the pending hide of the last toast.
     */
    private val hideRunnable = Runnable { cancelCurrentToast() }

    /** The context that the current toast was shown with. */
    @JvmField
    var mToastContextRef: WeakReference<Context>? = null

    @JvmStatic
    @JvmOverloads
    fun showTop(context: Context?, title: CharSequence?, duration: Int = 0) {
        show(context, title, duration, Gravity.TOP, TOP_OFFSET_DP, null, null, 0)
    }

    @JvmStatic
    @JvmOverloads
    fun showTop(context: Context?, @StringRes resId: Int, duration: Int = 0) {
        // A null context shows nothing.
        context ?: return
        showTop(context, context.getString(resId), duration)
    }

    @JvmStatic
    @JvmOverloads
    fun showBottom(context: Context?, msg: CharSequence?, duration: Int = 0) {
        show(context, msg, duration, Gravity.BOTTOM, BOTTOM_OFFSET_DP, null, null, 0)
    }

    /** A top toast laid over the window even in full screen, offsetDp below the top edge. */
    @JvmStatic
    @JvmOverloads
    fun showOverlayTop(context: Context?, msg: CharSequence?, duration: Int = 0, offsetDp: Int = TOP_OFFSET_DP) {
        show(context, msg, duration, Gravity.TOP, offsetDp, null, null, 0)
    }

    @JvmStatic
    fun showActionToast(context: Context?, @StringRes message: Int, @StringRes actionText: Int, onActionClick: () -> Unit) {
        showActionToast(context, message, actionText, onActionClick, 0)
    }

    @JvmStatic
    fun showActionToast(
        context: Context?,
        @StringRes message: Int,
        @StringRes actionText: Int,
        onActionClick: () -> Unit,
        duration: Int,
    ) {
        context ?: return
        showActionToast(context, context.getString(message), context.getString(actionText), onActionClick, duration)
    }

    /** A toast with a tappable action after the message; toastType 1 is the light style. */
    @JvmStatic
    fun showActionToast(
        context: Context?,
        message: CharSequence?,
        actionText: CharSequence?,
        onActionClick: () -> Unit,
        duration: Int = 0,
        gravity: Int = Gravity.TOP,
        offsetDp: Int = if (gravity == Gravity.BOTTOM) BOTTOM_OFFSET_DP else TOP_OFFSET_DP,
        toastType: Int = 0,
    ) {
        show(context, message, duration, gravity, offsetDp, actionText, onActionClick, toastType)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /** Opens the main page on the Mine tab's collect list. */
    @JvmStatic
    fun navigateToMineCollectTab(context: Context) {
        // The toast is cancelled first so the bar does not stay over the page being left.
        cancelCurrentToast()
        // CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front with the new
        // extras instead of stacking a second one.
        val intent = Intent().setClassName(context.packageName, MAIN_ACTIVITY)
            .putExtra("extra_tab_index", MINE_TAB_INDEX)
            .putExtra("extra_mine_sub_tab", "collect")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Outside an activity the start needs its own task.
        if (findActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun cancelCurrentToast() {
        // The old hide timer goes first, so it cannot remove the toast shown next.
        handler.removeCallbacks(hideRunnable)
        currentView?.get()?.let { (it.parent as? ViewGroup)?.removeView(it) }
        currentView = null
        currentToast?.cancel()
        currentToast = null
        mToastContextRef = null
    }

    private fun show(
        context: Context?,
        msg: CharSequence?,
        duration: Int,
        gravity: Int,
        offsetDp: Int,
        actionText: CharSequence?,
        onAction: (() -> Unit)?,
        toastType: Int,
    ) {
        // A null or empty message shows nothing.
        if (context == null || msg.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The call returns at once, and the toast appears when the main thread runs the
            // repost.
            handler.post { show(context, msg, duration, gravity, offsetDp, actionText, onAction, toastType) }
            return
        }
        cancelCurrentToast()
        mToastContextRef = WeakReference(context)
        val activity = findActivity(context)
        // A finishing activity, or a decor view that is not a FrameLayout, falls back to a system
        // Toast. That Toast uses the application context so it outlives the page.
        val content = activity?.window?.decorView as? FrameLayout
        if (activity == null || activity.isFinishing || content == null) {
            currentToast = Toast.makeText(context.applicationContext, msg, if (duration == 0) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
                .apply { show() }
            return
        }
        val light = toastType == 1
        val bar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            this.gravity = Gravity.CENTER_VERTICAL
            val h = dpToPx(activity, 16)
            val v = dpToPx(activity, 10)
            setPadding(h, v, h, v)
            background = GradientDrawable().apply {
                cornerRadius = dpToPx(activity, 20).toFloat()
                setColor(if (light) Color.WHITE else Color.parseColor("#E6222222"))
            }
            addView(TextView(activity).apply {
                text = msg
                setTextColor(if (light) Color.BLACK else Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            })
            // The action is added only when both its text and its callback are given.
            if (!actionText.isNullOrEmpty() && onAction != null) {
                addView(TextView(activity).apply {
                    text = actionText
                    setTextColor(Color.parseColor("#FFFF5A36"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setPadding(dpToPx(activity, 12), 0, 0, 0)
                    setOnClickListener {
                        // Cancelling before the callback keeps a toast the callback shows from
                        // being removed at once.
                        cancelCurrentToast()
                        onAction()
                    }
                })
            }
        }
        // The mask drops horizontal bits, so BOTTOM|START gives BOTTOM. Any other vertical
        // gravity, CENTER included, becomes TOP.
        val vertical = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) Gravity.BOTTOM else Gravity.TOP
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            vertical or Gravity.CENTER_HORIZONTAL).apply {
            // The offset is a margin from the chosen edge, in dp.
            if (vertical == Gravity.TOP) topMargin = dpToPx(activity, offsetDp) else bottomMargin = dpToPx(activity, offsetDp)
        }
        // The bar goes on the decor view, so it lies over the content, also in full screen.
        content.addView(bar, lp)
        currentView = WeakReference(bar)
        // The bar hides after 2000 ms for a duration of 0, and after 3500 ms for any other
        // duration.
        handler.postDelayed(hideRunnable, if (duration == 0) SHORT_MS else LONG_MS)
    }

    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        // The loop unwraps wrapper contexts to reach an activity. An application context gives
        // null.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
