package com.torrerex.storyline

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.Test
import standin.AppServerStandIn
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the app as a phone would (the manifest's Application, then its
 * launcher activity with the launcher intent, or with the link given as -Dstart.link), runs the main
 * looper so the navigation happens, prints each activity reached and writes a screenshot of each
 * under target/start/. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The app's requests go to the server stand-in (README): its proxy setting on, before the
        // first request, which comes only once privacy is agreed.
        AppServerStandIn().start()
        // Set after the server starts and before run, so the first request already goes through
        // it.
        SettingUtils.put("proxy", true)
        run(System.getProperty("start.link").orEmpty(), File("target/start"), shortcut = System.getProperty("start.shortcut"))
    }

    companion object {
        /**
         * Follows the started activities from the launcher one; returns them in the order reached. A
         * shortcut id starts from the intent of that launcher shortcut (App's dynamic shortcuts) instead.
         */
        fun run(link: String, shots: File?, maxSteps: Int = 6, shortcut: String? = null): List<Activity> {
            // Frames come only as the clock advances (idleFor below), so an endless animation (a
            // loading spinner) cannot keep the looper busy forever.
            ShadowChoreographer.setPaused(true)
            val app = ApplicationProvider.getApplicationContext<Application>()
            // The launcher activity is read from the manifest, so a change there is followed here.
            val launcher = app.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
            ).firstOrNull()?.activityInfo?.name ?: error("the manifest names no launcher activity")
            // Whichever intent is used, it is aimed at the launcher activity, as a phone would aim
            // it.
            var intent = if (shortcut != null) {
                // Exactly one dynamic shortcut must have this id, or the run fails.
                app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.single { it.id == shortcut }.intent!!
            } else if (link.isEmpty()) {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(link))
            }.setClassName(app, launcher)
            val reached = mutableListOf<Activity>()
            shots?.mkdirs()
            // maxSteps bounds the chain, so an activity that keeps starting others still ends the
            // run.
            while (reached.size < maxSteps) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                // setup drives the activity through create, start and resume until it is visible.
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                // Up to 6 s of looper time, with real time beside it for the stand-in's answers.
                var next: Intent? = null
                // 60 ticks of 100 ms give 6 s of looper time.
                for (tick in 1..60) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    // Sleeps only when nothing was started, giving the server's replies real time
                    // to arrive.
                    next = shadowOf(app).nextStartedActivity ?: null.also { Thread.sleep(50) }
                    if (next != null) break
                }
                reached += activity
                println("reached: ${cls.name}")
                if (shots != null) {
                    // A failed screenshot is printed and the run goes on.
                    runCatching {
                        // Named by step and class, e.g. 02-MainActivity.png for the second
                        // activity.
                        val file = File(shots, "%02d-%s.png".format(reached.size, cls.simpleName))
                        file.outputStream().use {
                            activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
                        }
                        println("  screenshot: $file")
                    }.onFailure { println("  no screenshot: $it") }
                }
                // If nothing was started within the ticks, the chain ends at this activity.
                intent = next ?: break
            }
            return reached
        }
    }
}
